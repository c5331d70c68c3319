/*
 * Shows one native ad inside a NativeAdView row. The init block registers the asset views with the
 * NativeAdView once per holder. bindNativeAd then fills them from each ad and calls setNativeAd
 * last. If the stored ad status is 2, the whole ad view is passed to setAllEnabled with false when
 * the holder is created.
 */
package com.zalbemex.frogvpnfree.visual.countries

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.setAllEnabled

class NativeAdViewHolder(
    itemView: View,
    keyStorage: SettingsStore
) : RecyclerView.ViewHolder(itemView) {
    private val adView: NativeAdView = itemView.findViewById(ViewIds.adView)
    private val iconView: ImageView = itemView.findViewById(ViewIds.adIcon)
    private val headlineView: TextView = itemView.findViewById(ViewIds.adHeadline)
    private val bodyView: TextView = itemView.findViewById(ViewIds.adBody)
    private val callToActionView: TextView = itemView.findViewById(ViewIds.adCallToAction)
    private val mediaView: MediaView = itemView.findViewById(ViewIds.adMedia)

    /**
     * The views are registered once because RecyclerView reuses holders for different ads, and
     * binding only changes their content.
     */
    init {
        adView.mediaView = mediaView
        adView.headlineView = headlineView
        adView.bodyView = bodyView
        adView.callToActionView = callToActionView
        adView.iconView = iconView
        // Only the value 2 triggers this. Other values leave the views as inflated.
        if (keyStorage.adStatus.native == 2) {
            setAllEnabled(adView, false)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindNativeAd(nativeAd: NativeAd) {
        (adView.headlineView as TextView).text = nativeAd.headline
        if (nativeAd.body == null) {
            // INVISIBLE keeps the body's space, so the row layout does not shift when an ad has no
            // body.
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.mediaContent == null) {
            // Missing media uses GONE, so the row collapses instead of leaving a blank area.
            adView.mediaView!!.visibility = View.GONE
        } else {
            adView.mediaView!!.visibility = View.VISIBLE
            adView.mediaView!!.mediaContent = nativeAd.mediaContent
        }
        if (nativeAd.callToAction == null) {
            // INVISIBLE keeps the button's space, as with the body.
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }
        // The icon is hidden for every ad, whether or not the ad supplies one.
        adView.iconView!!.visibility = View.GONE
        // setNativeAd comes after the asset views are filled, so the ad is attached to views that
        // already show its content.
        adView.setNativeAd(nativeAd)
    }
}
