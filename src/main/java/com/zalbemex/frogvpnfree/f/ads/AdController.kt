package com.zalbemex.frogvpnfree.f.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.zalbemex.frogvpnfree.data.model.NativeAdWrapper
import com.zalbemex.frogvpnfree.servers.SettingsStore

/**
 * Pool of native ads for the viewer's pages. A page takes the least shown ad with nextNativeAd and
 * hands it back with releaseNativeAd. The pool is ready once a request settled, loaded or failed,
 * or at once while native ads are off, so the viewer never waits on ads.
 */
class AdController(private val keyStorage: SettingsStore, private val context: Context) {

    interface AdListener {
        fun onAdLoaded()

        fun onNativeAdLoaded(nativeAdWrapper: NativeAdWrapper)
    }

    private val adHelper = AdHelper()
    private val ads = ArrayList<NativeAdWrapper>()
    private val free = ArrayList<NativeAdWrapper>()
    private var listener: AdListener? = null
    private var settled = false

    fun setAdListener(listener: AdListener?) {
        this.listener = listener
    }

    fun isReady(): Boolean = settled || !keyStorage.isNativeEnabled

    fun loadAd() {
        if (!keyStorage.isNativeEnabled) {
            listener?.onAdLoaded()
            return
        }
        adHelper.initNative(context, object : NativeAdListener {
            override fun onNativeAdLoaded(nativeAd: NativeAd) {
                val wrapper = NativeAdWrapper(nativeAd = nativeAd, index = ads.size)
                ads.add(wrapper)
                free.add(wrapper)
                settled = true
                listener?.onNativeAdLoaded(wrapper)
            }

            override fun onNativeAdFailed() {
                settled = true
                listener?.onAdLoaded()
            }
        })
    }

    fun nextNativeAd(): NativeAdWrapper? {
        val next = free.minByOrNull { it.countView } ?: return null
        free.remove(next)
        // The last free ad went to a page, so one more is requested for the next page.
        if (free.isEmpty()) loadAd()
        return next
    }

    fun releaseNativeAd(nativeAdWrapper: NativeAdWrapper?) {
        if (nativeAdWrapper != null && nativeAdWrapper in ads) free.add(nativeAdWrapper)
    }

    fun release() {
        ads.forEach { it.nativeAd.destroy() }
        ads.clear()
        free.clear()
        adHelper.reset()
    }
}
