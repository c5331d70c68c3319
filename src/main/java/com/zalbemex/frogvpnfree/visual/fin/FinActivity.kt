/*
 * Completion screen: onCreate bumps countSetImages in the shared settings, then loadAds requests
 * an interstitial and a native ad through one AdHelper. Each path sets its ready flag and calls
 * showThanksIfReady, whether the ad loaded, failed or is disabled in settings. Once both flags are
 * true, showThanksIfReady turns on auto-show, calls enableAndShow and reveals the thanks panel.
 * Back presses and the show-ad label then reveal the native ad, or finish the screen when none was
 * kept. Resume and pause forward visibility to the helper, and destroy resets it and destroys the
 * native ad.
 */
package com.zalbemex.frogvpnfree.visual.fin

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.nativead.NativeAd
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.f.ads.AdCallback
import com.zalbemex.frogvpnfree.f.ads.AdHelper
import com.zalbemex.frogvpnfree.f.ads.NativeAdListener
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.setAllEnabled
import com.zalbemex.frogvpnfree.ui.base.BaseActivity
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.visual.inter_blocker.InterBlockerActivity

class FinActivity : BaseActivity(R.layout.activity_fin) {

    private lateinit var keyStorage: SettingsStore
    private var nativeAd: NativeAd? = null
    /**
     * Both flags mean the load has ended, not that an ad is available; failures set them too.
     */
    private var interstitialReady = false
    private var nativeAdReady = false
    private var adManager = AdHelper(false)

    private fun showThanksIfReady() {
        if (nativeAdReady && interstitialReady) {
            adManager.autoShow = true
            adManager.enableAndShow(this)
            val llThanks = findViewById<LinearLayout>(ViewIds.llThanks)
            llThanks.visibility = View.VISIBLE
        }
    }

    private fun loadAds() {
        if (keyStorage.isInterEnabled) {
            adManager.initInterstitial(this, object : AdCallback {
                override fun onAdClosed() {
                    // After the interstitial closes, InterBlockerActivity is started with the
                    // source "fin", but only when isInterFull is set. The launch is posted 50 ms
                    // later on the current thread's looper.
                    if (keyStorage.isInterFull) {
                        Handler(Looper.myLooper()!!).postDelayed(object : Runnable {
                            override fun run() {
                                startActivity(InterBlockerActivity.companion.newIntent(this@FinActivity, "fin"))
                            }
                        }, 50)
                    }
                }

                override fun onAdLoaded() {
                    interstitialReady = true
                    showThanksIfReady()
                }

                // A failed load still counts as ready, so the thanks panel and back handling are
                // not held waiting for an ad that will never arrive.
                override fun onAdFailed() {
                    interstitialReady = true
                    showThanksIfReady()
                }
            })
        } else {
            interstitialReady = true
            showThanksIfReady()
        }
        if (keyStorage.isNativeEnabled) {
            adManager.initNative(this, object : NativeAdListener {
                override fun onNativeAdLoaded(nativeAd: NativeAd) {
                    // Kept in the field so showNativeAd can bind it later and onDestroy can
                    // destroy it.
                    this@FinActivity.nativeAd = nativeAd
                    nativeAdReady = true
                    showThanksIfReady()
                }

                override fun onNativeAdFailed() {
                    nativeAdReady = true
                    showThanksIfReady()
                }
            })
        } else {
            nativeAdReady = true
            showThanksIfReady()
        }
    }

    private fun showNativeAd() {
        if (nativeAd != null) {
            val adContainer = findViewById<RelativeLayout>(ViewIds.rlAd)
            AdHelper.bindNativeAd(adContainer, nativeAd!!)
            // With isNativeFull set, every view inside the bound ad container is disabled after
            // binding.
            if (keyStorage.isNativeFull) setAllEnabled(adContainer, false)
            val llAd = findViewById<LinearLayout>(ViewIds.llAd)
            llAd.visibility = View.VISIBLE
        } else {
            // When no native ad was kept, either because it failed or was disabled, the request to
            // show it closes the screen instead.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyStorage = (applicationContext as App).keyStorage
        // Counted on every creation; MainActivity offers the rating prompt only once this is above
        // zero.
        keyStorage.countSetImages += 1

        loadAds()

        findViewById<ImageView>(ViewIds.ivAdIcon).setImageResource(R.drawable.ic_ad_white)

        findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.tvShowAd).setOnClickListener { showNativeAd() }
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager.reset()
        nativeAd?.destroy()
    }

    override fun onBackPressed() {
        // Back is ignored until both ads have finished loading
        if (interstitialReady && nativeAdReady) {
            val llAd = findViewById<LinearLayout>(ViewIds.llAd)
            // The first allowed press reveals the native ad, or finishes if there is none. While
            // llAd is visible, the next press uses default back handling.
            if (llAd.visibility == View.GONE) {
                showNativeAd()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        adManager.onVisibilityChanged(true, this)
        // The lookup is nullable, so the animation plays on each resume only when the layout
        // contains it.
        val animationView = findViewById<LottieAnimationView?>(ViewIds.lottieAnimation)
        animationView?.playAnimation()
    }

    override fun onPause() {
        super.onPause()
        adManager.onVisibilityChanged(false, this)
    }
}
