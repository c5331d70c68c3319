package com.zalbemex.frogvpnfree.f.ads

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Receives the end of a native ad request made through AdHelper.initNative: the ad, or the failure
 * once every ad unit failed.
 */
interface NativeAdListener {
    fun onNativeAdLoaded(nativeAd: NativeAd) {}

    fun onNativeAdFailed() {}
}
