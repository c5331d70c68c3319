/*
 * Loads and shows Google Mobile Ads interstitial and native ads for one host screen. It tries the
 * ad unit ids in R.array.inters and R.array.natives from the last entry down to the first until
 * one fills. An interstitial result goes through loadInterAd into showInter or handleInterFailed,
 * which show the ad, hold it back while the host is hidden (interPending), or report to the
 * AdCallback in feedViewModel. The host must pass its foreground and background changes to
 * onVisibilityChanged so that held-back shows and close events get delivered. Native results go
 * only to nativeListener, and bindNativeAd fills a NativeAdView layout from a loaded ad.
 */
package com.zalbemex.frogvpnfree.f.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.data.model.Status

class AdHelper(
    var autoShow: Boolean = false // whether ads are automatically displayed once loaded
) {
    /**
     * Built once and reused for every interstitial and native load this helper makes.
     */
    private var adRequest = AdRequest.Builder().build()
    /**
     * ERROR also serves as the idle state: it is the start value and is set again after an ad is
     * dismissed, fails to show, is reset, or every unit fails to load.
     */
    var interStatus = Status.ERROR
        private set
    var nativeStatus = Status.ERROR
        private set

    /**
     * Cache of built native loaders indexed by position in the natives array, so that array may
     * hold at most three ad units.
     */
    private var nativeAds: ArrayList<AdLoader?> = arrayListOf(null, null, null)
    private var interstitialAd: InterstitialAd? = null
    /**
     * Receives interstitial events: onAdLoaded when autoShow is off, onAdShowed, onAdClosed and
     * onAdFailed.
     */
    var feedViewModel: AdCallback? = null
    var nativeListener: NativeAdListener? = null
        private set
    /**
     * Set when a show or a close event arrived while the host was hidden; onVisibilityChanged
     * delivers it once the host is visible again.
     */
    private var interPending = false
    /**
     * Holds the last visibility passed to onVisibilityChanged and starts true, so a helper that
     * never gets that call shows ads at once.
     */
    private var resumed = true

    /**
     * Drops the loaded interstitial; a load still in flight can set interstitialAd and interStatus
     * again when its callback runs.
     */
    fun reset() {
        interstitialAd = null
        interStatus = Status.ERROR
    }

    /**
     * Checks the reference rather than interStatus, because interStatus stays LOADED after the ad
     * has shown, until it is dismissed.
     */
    fun isInterLoaded(): Boolean {
        return interstitialAd != null
    }

    /**
     * A non-null callback replaces feedViewModel and a null one keeps the old one; the inters
     * array must hold at least one ad unit.
     */
    fun initInterstitial(activity: Activity, callback: AdCallback? = null) {
        Log.d(TAG, "initInterAd")
        callback?.let { feedViewModel = it }
        val inters =
            activity.resources.getStringArray(R.array.inters)
        // Starts at the last index, so with three units the order tried is 2, then 1, then 0.
        loadInterAd(activity, inters.size - 1, inters)
    }

    /**
     * Replaces the listener even when it is null, then loads from the last native unit down, the
     * same way as interstitials.
     */
    fun initNative(context: Context, listener: NativeAdListener?) {
        nativeListener = listener
        val natives =
            context.resources.getStringArray(R.array.natives)
        loadNativeAd(context, natives.size - 1, natives)
    }

    /**
     * Enables auto showing of the ads once the required ad is loaded
     */
    fun enableAndShow(activity: Activity): Boolean {
        autoShow = true
        // A true result does not mean the ad is on screen: while the host is hidden, showInter
        // only marks it pending. With false, autoShow stays on, so the ad shows when a later load
        // completes.
        if (isInterLoaded()) {
            // Ad is already loaded, show it
            showInter(activity)
            return true
        }
        return false
    }

    /**
     * Should be called whenever the the host of this object goes in background or foregrounds again
     */
    fun onVisibilityChanged(visible: Boolean, activity: Activity) {
        resumed = visible
        // A LOADING status leaves interPending set, so the show happens when that load's callback
        // runs showInter with the host resumed.
        if (visible && autoShow && interPending) {
            if (interStatus == Status.LOADED) {
                showInter(activity)
            } else if (interStatus == Status.ERROR) {
                // onAdFailed was reported when the load failed; only onAdClosed was held back.
                interPending = false
                feedViewModel?.onAdClosed()
            }
        }
    }

    private fun loadInterAd(
        activity: Activity,
        count: Int,
        inters: Array<String>
    ) {
        Log.d(TAG, "initInterAd $count")
        // count is the index into inters; each load failure retries with count - 1 until index 0
        // fails too.
        val adUnit = inters[count]
        interStatus = Status.LOADING
        InterstitialAd.load(
            activity,
            adUnit,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAdLoaded: InterstitialAd) {
                    super.onAdLoaded(interstitialAdLoaded)
                    Log.d("adhelper", "onInterLoaded")
                    interstitialAd = interstitialAdLoaded
                    // The callback is attached before interStatus becomes LOADED and before any
                    // show, so every show outcome reaches it.
                    interstitialAdLoaded.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(tag, "onAdDismissedFullScreenContent")
                            // Called when fullscreen content is dismissed.
                            interstitialAd = null
                            interStatus = Status.ERROR
                            feedViewModel?.onAdClosed()
                        }

                        override fun onAdFailedToShowFullScreenContent(ade: AdError) {
                            Log.d(tag, "onAdFailedToShowFullScreenContent")
                            // Called when fullscreen content failed to show.
                            interstitialAd = null
                            // A failed show is reported as a close, the same way as a dismissal.
                            interStatus = Status.ERROR
                            feedViewModel?.onAdClosed()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Clear the reference so the same ad is not shown again
                            interstitialAd = null
                            // With autoShow off, later loads only report onAdLoaded until
                            // enableAndShow turns it on again.
                            autoShow = false
                            feedViewModel?.onAdShowed()
                        }
                    })
                    interStatus = Status.LOADED
                    // With autoShow off this only reports onAdLoaded; the ad stays loaded.
                    showInter(activity)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.d("adhelper", "onInterFailed")
                    // Falls back to the previous ad unit, passing the same activity and array
                    // through the whole chain.
                    if (count > 0) {
                        loadInterAd(activity, count - 1, inters)
                    } else {
                        // Reached only after the unit at index 0 has failed as well.
                        interstitialAd = null
                        interStatus = Status.ERROR
                        handleInterFailed()
                    }
                }
            }
        )
    }

    private fun loadNativeAd(
        context: Context,
        count: Int,
        natives: Array<String>
    ) {
        Log.d(TAG, "initLoader $count")
        val adUnit = natives[count]
        nativeStatus = Status.LOADING
        // A loader is built once per index and reused, keeping the context and array captured at
        // its first build; the listener is read when a result arrives, so a newer nativeListener
        // still receives it.
        if (nativeAds[count] == null) {
            val builder = AdLoader.Builder(context, adUnit)
            // The loaded ad is not stored here; it goes straight to nativeListener.
            builder.forNativeAd { nativeAd ->
                Log.d("adhelper", "onNativeLoaded")
                nativeStatus = Status.LOADED
                nativeListener?.onNativeAdLoaded(nativeAd)
            }
            builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("adhelper", "onNativeFailed")
                    if (count > 0) {
                        loadNativeAd(context, count - 1, natives)
                    } else {
                        nativeStatus = Status.ERROR
                        nativeListener?.onNativeAdFailed()
                    }
                }
            })
            val adOptions =
                NativeAdOptions.Builder()
            val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()
            adOptions.setVideoOptions(videoOptions)
            adOptions.setAdChoicesPlacement(1)
            adOptions.setMediaAspectRatio(2)
            builder.withNativeAdOptions(adOptions.build())
            nativeAds[count] = builder.build()
        }
        // Each try at this index loads one ad with the shared request.
        nativeAds[count]!!.loadAd(adRequest)
    }

    private fun handleInterFailed() {
        Log.d(TAG, "interFailed")
        // While hidden, onAdClosed is held back until onVisibilityChanged; onAdFailed
        // fires either way.
        if (autoShow) {
            if (resumed) {
                interPending = false
                feedViewModel?.onAdClosed()
            } else {
                interPending = true
            }
            // While the host is visible, onAdClosed reaches the callback before onAdFailed.
            feedViewModel?.onAdFailed()
        } else {
            feedViewModel?.onAdFailed()
        }
    }

    private fun showInter(activity: Activity) {
        if (autoShow) {
            if (resumed) {
                interPending = false
                // If the ad was already shown or reset, the reference is null and nothing is
                // shown, but interPending is still cleared.
                interstitialAd?.show(activity)
            } else {
                interPending = true
            }
        } else {
            feedViewModel?.onAdLoaded()
        }
    }

    companion object {
        private val TAG = "b"
        val tag: String
            get() = TAG

        /**
         * Hides parent when there is no ad; otherwise it fills the NativeAdView with id
         * nativeAdView inside parent and makes it visible. Format 3 skips the media view and is
         * the only format that can show the icon; any other format binds media and hides the icon.
         */
        fun bindNativeAd(
            parent: RelativeLayout,
            nativeAd: NativeAd?,
            format: Int = 1
        ) {
            if (nativeAd == null) {
                parent.visibility = View.GONE
                return
            }
            val adView = parent.findViewById<NativeAdView>(R.id.nativeAdView)
            if (format != 3) {
                adView.mediaView = adView.findViewById<MediaView>(R.id.media)
                adView.mediaView.setMediaContent(nativeAd.mediaContent)
                if (adView.mediaView != null) {
                    adView.mediaView.visibility = View.VISIBLE
                } else {
                    adView.mediaView.visibility = View.GONE
                }
            }
            adView.headlineView = adView.findViewById(R.id.title)
            adView.bodyView = adView.findViewById(R.id.text)
            adView.callToActionView = adView.findViewById(R.id.cta)
            adView.iconView = adView.findViewById(R.id.icon)
            (adView.headlineView as TextView).text = nativeAd.headline
            // A missing body or call to action is set INVISIBLE rather than GONE, so the layout
            // keeps its space.
            if (nativeAd.body == null) {
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }
            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as TextView).text = nativeAd.callToAction
            }
            if (nativeAd.icon == null || format != 3) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable
                )
                adView.iconView.visibility = View.VISIBLE
            }
            // Runs after every asset view has been assigned and filled.
            adView.setNativeAd(nativeAd)
            parent.visibility = View.VISIBLE
        }
    }
}
