package com.zalbemex.frogvpnfree.f.ads

/**
 * Receives AdHelper's interstitial events. While autoShow is off a load ends in onAdLoaded (the ad
 * waits to be shown) or onAdFailed; a shown ad reports onAdShowed, then onAdClosed.
 */
interface AdCallback {
    fun onAdLoaded() {}

    fun onAdFailed() {}

    fun onAdShowed() {}

    fun onAdClosed() {}
}
