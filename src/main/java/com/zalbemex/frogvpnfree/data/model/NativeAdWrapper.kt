/*
 * Pairs a native ad with a mutable view count and a list index.
 */
package com.zalbemex.frogvpnfree.data.model

import com.google.android.gms.ads.nativead.NativeAd

data class NativeAdWrapper(var countView: Int = 0,
                           var nativeAd: NativeAd,
                           var index: Int)
