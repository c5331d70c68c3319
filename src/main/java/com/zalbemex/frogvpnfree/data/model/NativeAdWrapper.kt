package com.zalbemex.frogvpnfree.data.model

import com.google.android.gms.ads.nativead.b

/**
 * countView defaults to 0, while nativeAd and index have no default and must be passed.
 */
data class NativeAdWrapper(var countView: Int = 0,
                           var nativeAd: b,
                           var index: Int)
