/*
 * Stand-in for the Google Mobile Ads SDK (not served): only the classes and members the app calls.
 * Loads answer later on the main looper and succeed unless a test calls MobileAds.setLoadsFail(true).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static boolean loadsFail;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** Stand-in only: makes every later ad load fail (for a test's own use). */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    /** Stand-in only: whether loads fail. */
    public static boolean loadsFail() {
        return loadsFail;
    }

    /** Stand-in only: answers later on the main looper. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
