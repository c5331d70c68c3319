package com.zalbemex.frogvpnfree.visual.sett

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.nativead.NativeAd
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.f.ads.AdHelper
import com.zalbemex.frogvpnfree.f.ads.NativeAdListener
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.setAllEnabled

class SettingsFragment : Fragment(R.layout.fragment_sett) {

  private val adLoader = AdHelper()
  private var nativeAd: NativeAd? = null

  lateinit var keyStorage: SettingsStore

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // With no native ad configured, nothing is requested and rlAd stays unbound.
    if (keyStorage.isNativeEnabled()) {
      adLoader.initNative(requireContext(), adListener)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // keyStorage is set here because onCreate runs before onViewCreated reads it.
    keyStorage = (requireContext().applicationContext as App).keyStorage
  }

  override fun onDestroy() {
    super.onDestroy()
    nativeAd?.destroy()
    adLoader.reset()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private val adListener = object : NativeAdListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
      super.onNativeAdLoaded(nativeAd)
      // The ad may arrive after the view is gone
      if (view?.findViewById<RelativeLayout>(ViewIds.rlAd) != null) {
        // The ad is kept only when it was bound to a view, and onDestroy destroys only a kept ad.
        // An ad kept for an earlier view is destroyed first; an ad with no view, at once.
        this@SettingsFragment.nativeAd?.destroy()
        this@SettingsFragment.nativeAd = nativeAd
        AdHelper.bindNativeAd(
          requireView().findViewById(ViewIds.rlAd),
          nativeAd
        )
        if (keyStorage.isNativeFull()) {
          // In this mode the bound ad layout is disabled.
          setAllEnabled(requireView().findViewById<RelativeLayout>(ViewIds.rlAd), false)
        }
      } else nativeAd.destroy()
    }

    override fun onNativeAdFailed() {
      super.onNativeAdFailed()
    }
  }
}
