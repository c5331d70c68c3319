/*
 * Static helpers that act on a Context, View or WebView. They open the app's store listing, share
 * the app, compose a feedback mail, launch the privacy and proxy screens, look up resources by
 * name, load a help document, spin a view, and enable or disable a view tree. Each helper first
 * rejects a null receiver through Intrinsics, which throws before any work is done. The helpers
 * are independent, and none keeps state between calls.
 */
package com.zalbemex.frogvpnfree.f;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalbemex.frogvpnfree.R;
import com.zalbemex.frogvpnfree.visual.prox.ProxActivity;
import com.zalbemex.frogvpnfree.visual.sett.PrivacyActivity;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewGroupKt;

import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidExtensionsKt {
    /**
     * Tries the market: scheme first, which only a store app handles. If no activity resolves it,
     * the ActivityNotFoundException handler opens the web listing for the same package name.
     */
    public static final void openPlayStore(Context estUs) {
        Intrinsics.checkNotNullParameter(estUs, "$this$estUs");
        try {
            estUs.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + estUs.getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            estUs.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + estUs.getPackageName())));
        }

    }

    public static final String[] getStringArrayResource(Context estUs, String name) {
        Intrinsics.checkNotNullParameter(estUs, "$this$getArrayResource");
        Intrinsics.checkNotNullParameter(name, "name");
        // Resolves the array by name at run time. getIdentifier returns 0 for an unknown name, and
        // getStringArray then throws Resources.NotFoundException instead of returning an empty
        // array.
        int resID = estUs.getResources().getIdentifier(name, "array", estUs.getPackageName());
        String[] array = estUs.getResources().getStringArray(resID);
        Intrinsics.checkNotNullExpressionValue(array, "resources.getStringArray(resID)");
        return array;
    }

    public static final Drawable getDrawableResource(Context estUs, String name) {
        Intrinsics.checkNotNullParameter(estUs, "$this$getDrawableResource");
        Intrinsics.checkNotNullParameter(name, "name");
        // Uses the same by-name lookup as getStringArrayResource, but in the drawable type; a name
        // that matches nothing gives id 0.
        int resID = estUs.getResources().getIdentifier(name, "drawable", estUs.getPackageName());
        return ContextCompat.getDrawable(estUs, resID);
    }


    public static final void loadHelpDocument(WebView webView) {
        Intrinsics.checkNotNullParameter(webView, "$this$init");
        WebSettings webSettings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings, "settings");
        webSettings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://docs.google.com/document/d/DOCUMENT_ID");
    }

    public static final void shareApp(Context invite) {
        Intrinsics.checkNotNullParameter(invite, "$this$invite");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The share text is a format string filled with the app name and then the package name, in
        // that order, so its placeholders must match those two arguments.
        String format = invite.getString(R.string.settings_share_text);
        Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.settings_share_text)");
        Object[] objArr = {invite.getString(R.string.app_name), invite.getPackageName()};
        String format2 = String.format(format, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
        sendIntent.putExtra(Intent.EXTRA_TEXT, format2);
        sendIntent.setType("text/plain");
        invite.startActivity(sendIntent);
    }

    public static final void openPrivacy(Context openPrivacy) {
        Intrinsics.checkNotNullParameter(openPrivacy, "$this$openPrivacy");
        openPrivacy.startActivity(new Intent(openPrivacy, PrivacyActivity.class));
    }

    public static final void openProxy(Context openVpnA) {
        Intrinsics.checkNotNullParameter(openVpnA, "$this$openVpnA");
        openVpnA.startActivity(new Intent(openVpnA, ProxActivity.class));
    }

    public static final void rotate(View rotate) {
        Intrinsics.checkNotNullParameter(rotate, "$this$rotate");
        // A repeat count of Integer.MAX_VALUE makes the rotation effectively endless. It runs
        // until the view's animation is cleared or replaced, and the view is made visible after
        // the animation starts.
        Animation animation = AnimationUtils.loadAnimation(rotate.getContext(), R.anim.rotation);
        Intrinsics.checkNotNullExpressionValue(animation, "animation");
        animation.setRepeatCount(Integer.MAX_VALUE);
        rotate.startAnimation(animation);
        rotate.setVisibility(View.VISIBLE);
    }

    public static final void sendMail(Context estUs) {
        Intrinsics.checkNotNullParameter(estUs, "$this$sendMail");
        // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps. The recipient and
        // subject are URI-encoded so that spaces or special characters in the strings don't break
        // the query.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        Uri data = Uri.parse("mailto:" +
                Uri.encode(estUs.getString(R.string.settings_email_send_to)) +
                "?subject=" +
                Uri.encode(estUs.getString(R.string.app_name)));
        emailIntent.setData(data);
        try {
            estUs.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            // When no mail app is installed, a long toast is shown in place of the unhandled
            // ActivityNotFoundException.
            Toast.makeText(estUs, estUs.getString(R.string.settings_email_app_not_found), Toast.LENGTH_LONG).show();
        }
    }

    public static final void setAllEnabled(View setAllEnabled, boolean enabled) {
        Intrinsics.checkNotNullParameter(setAllEnabled, "$this$setAllEnabled");
        setAllEnabled.setEnabled(enabled);
        // Recurses depth-first through every descendant, so disabling a container also disables
        // each nested control; a plain View ends the recursion.
        if (setAllEnabled instanceof ViewGroup) {
            for (Iterator<View> iterator = ViewGroupKt.getChildren((ViewGroup) setAllEnabled).iterator(); iterator.hasNext(); ) {
                View v = iterator.next();
                setAllEnabled(v, enabled);
            }
        }
    }
}
