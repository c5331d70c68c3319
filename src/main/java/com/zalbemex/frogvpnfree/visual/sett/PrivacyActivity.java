/*
 * Shows the privacy screen. It sets the title text, makes the back button act like the system back
 * action, and loads the help document into the screen's WebView through an extension function.
 */
package com.zalbemex.frogvpnfree.visual.sett;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.textview.MaterialTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbemex.frogvpnfree.R;
import com.zalbemex.frogvpnfree.ViewIds;
import com.zalbemex.frogvpnfree.ui.base.BaseActivity;
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class PrivacyActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    public PrivacyActivity() {
        super(R.layout.activity_privacy);
    }

    /**
     * Returns the view for id i, looking it up only when the lazily created map has no entry for
     * it. An id whose lookup gave null is looked up again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ((MaterialTextView) _$_findCachedViewById(ViewIds.titleText)).setText(R.string.privacy);
        ((RoundedImageView) _$_findCachedViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyActivity.this.onBackPressed();
            }
        });
        // The not-null check fails fast if the layout has no view with this id, before the
        // document load is attempted.
        WebView webView = (WebView) _$_findCachedViewById(ViewIds.webView);
        Intrinsics.checkNotNullExpressionValue(webView, "webView");
        AndroidExtensionsKt.loadHelpDocument(webView);
    }
}
