/*
 * Stand-in for the Google Mobile Ads SDK (not served): only the classes and members the app calls.
 * Loads answer later on the main looper and succeed unless a test calls MobileAds.setLoadsFail(true).
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** The full-screen interstitial: reports shown, closes itself, and reports dismissed. */
public final class AdActivity extends Activity {
    private FullScreenContentCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Interstitial ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        view.setTextColor(Color.WHITE);
        setContentView(view);
        callback = InterstitialAd.takeShowingCallback();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        view.post(this::finish);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
