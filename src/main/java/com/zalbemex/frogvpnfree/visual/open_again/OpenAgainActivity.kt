/*
 * Runs an ad screen that closes itself at once when native ads are disabled in SettingsStore. It
 * loads a native ad and, when interstitials are enabled, an interstitial through AdHelper. Each
 * listener sets its own ready flag and calls showContentIfReady, which reveals the scroll view
 * only after both have settled and a native ad was kept. close shows a loaded interstitial or
 * finishes, and the interstitial's onAdClosed either finishes or opens InterBlockerActivity.
 * onDestroy destroys the kept native ad and resets AdHelper.
 */
package com.zalbemex.frogvpnfree.visual.open_again

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.nativead.NativeAd
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.AppObserver
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.f.ads.AdCallback
import com.zalbemex.frogvpnfree.f.ads.AdHelper
import com.zalbemex.frogvpnfree.f.ads.NativeAdListener
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.setAllEnabled
import com.zalbemex.frogvpnfree.visual.inter_blocker.InterBlockerActivity

class OpenAgainActivity : AppCompatActivity(R.layout.activity_open_again) {
  private val adLoader = AdHelper()
  private lateinit var keyStorage: SettingsStore
  private var nativeAd: NativeAd? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val app = applicationContext as App
    keyStorage = app.keyStorage
    findViewById<ImageView>(ViewIds.ivAdIcon).setImageResource(R.drawable.ic_ad_white)
    if (!keyStorage.isNativeEnabled()) {
      finish()
      return
    }
    adLoader.initNative(this, adListener)
    if (keyStorage.isInterEnabled()) {
      adLoader.initInterstitial(this, contentListener)
    } else {
      // Without an interstitial the flag is set here, so showing the content waits only on the
      // native ad.
      contentListener.ready = true
      showContentIfReady()
    }
  }

  override fun onResume() {
    AppObserver.setWasBackgrounded(false)
    super.onResume()
    adLoader.onVisibilityChanged(true, this)
  }

  override fun onPause() {
    super.onPause()
    adLoader.onVisibilityChanged(false, this)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // A new intent sent to this running instance closes it rather than reusing it.
    finish()
  }

  override fun onDestroy() {
    super.onDestroy()
    nativeAd?.destroy()
    adLoader.reset()
  }

  fun close(v: View) {
    if (adLoader.isInterLoaded()) {
      // The activity is not finished here; onAdClosed decides whether it finishes or opens
      // InterBlockerActivity.
      adLoader.enableAndShow(this)
    } else {
      finish()
    }
  }

  // Shows the content once both the native and the interstitial ad have settled
  private fun showContentIfReady() {
    if (!contentListener.ready || !adListener.ready) return
    // If both have settled but no native ad was kept, for example because the native load failed,
    // there is nothing to show, so the screen closes.
    if (nativeAd == null) {
      AppObserver.setWasBackgrounded(false)
      finish()
    } else {
      findViewById<ScrollView>(ViewIds.sv).visibility = View.VISIBLE
    }
  }

  private val adListener = object : NativeAdListener {
    var ready = false
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
      super.onNativeAdLoaded(nativeAd)
      AdHelper.bindNativeAd(findViewById(ViewIds.rlAd), nativeAd)
      if (keyStorage.isNativeFull()) {
        findViewById<RelativeLayout>(ViewIds.rlAd)
          .let { setAllEnabled(it, false) }
      }
      // Kept so that showContentIfReady can tell an ad exists and onDestroy can destroy it.
      this@OpenAgainActivity.nativeAd = nativeAd
      ready = true
      showContentIfReady()
    }

    override fun onNativeAdFailed() {
      super.onNativeAdFailed()
      ready = true
      showContentIfReady()
    }
  }
  private val contentListener = object : AdCallback {
    var ready = false
    override fun onAdLoaded() {
      ready = true
      showContentIfReady()
    }

    override fun onAdFailed() {
      ready = true
      showContentIfReady()
    }

    override fun onAdShowed() {
      super.onAdShowed()
    }

    override fun onAdClosed() {
      if (keyStorage.isInterFull()) {
        // In this branch the activity stays open, and InterBlockerActivity starts 50 ms later with
        // the tag open_again.
        Handler(Looper.myLooper()!!)
          .postDelayed({
            startActivity(
              InterBlockerActivity.companion.newIntent(
                this@OpenAgainActivity,
                "open_again"
              )
            )
          }, 50)
      } else {
        finish()
      }
    }
  }

  // Back navigation is disabled on this screen
  override fun onBackPressed() {}
}
