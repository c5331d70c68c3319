package com.zalbemex.frogvpnfree

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.SimpleExoPlayer
import com.orhanobut.hawk.Hawk
import com.zalbemex.frogvpnfree.data.model.Status
import com.zalbemex.frogvpnfree.f.ServerSetting
import com.zalbemex.frogvpnfree.f.ads.AdController
import com.zalbemex.frogvpnfree.f.ads.AdHelper
import com.zalbemex.frogvpnfree.network.CatalogApi
import com.zalbemex.frogvpnfree.network.ProxyApi
import com.zalbemex.frogvpnfree.servers.ServerRepository
import com.zalbemex.frogvpnfree.servers.SettingsStore
import retrofit2.Retrofit

/**
 * Holds the objects the screens share: settings, the catalogue repository, the proxy API, the
 * viewer's native-ad pool and the app-wide interstitial.
 */
class App : Application() {
    lateinit var keyStorage: SettingsStore
    lateinit var repository: ServerRepository
    lateinit var netService: ProxyApi
    var adHelper: AdController? = null
    val interstitialManager = AdHelper()

    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
        keyStorage = SettingsStore(this)
        // Answers on the main thread, as Retrofit does on Android, wherever the app runs.
        val mainThread = Handler(Looper.getMainLooper())
        val retrofit = Retrofit.Builder().baseUrl(ServerSetting.url("http://203.0.113.1/"))
            .callbackExecutor { mainThread.post(it) }.build()
        repository = ServerRepository(this, keyStorage, retrofit.create(CatalogApi::class.java))
        netService = retrofit.create(ProxyApi::class.java)
    }

    /**
     * A new player for the viewer page at this position; the page releases it when it pauses.
     */
    fun getPlayer(position: Int): SimpleExoPlayer = SimpleExoPlayer.Builder(this).build()

    fun isAdReady(): Boolean = interstitialManager.isInterLoaded()

    fun tryShowInterstitial(activity: Activity): Boolean = interstitialManager.enableAndShow(activity)

    /**
     * Loads the app-wide interstitial to be shown later, unless one is loaded or loading.
     */
    fun showInterstitial(activity: Activity) {
        if (keyStorage.isInterEnabled && !isAdReady() && interstitialManager.interStatus != Status.LOADING) {
            interstitialManager.autoShow = false
            interstitialManager.initInterstitial(activity)
        }
    }
}
