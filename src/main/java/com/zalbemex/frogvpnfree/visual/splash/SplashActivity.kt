/*
 * Runs a splash screen that shows an animated progress display while it fetches remote ad
 * settings, may obtain and start a VPN proxy, and loads native and interstitial ads before moving
 * on to MainActivity. Control passes from onCreate through the remote config fetch to
 * loadProxConfig, then to initMobileAds and requestAds. The ad callbacks set nativeReady and
 * interstitialReady, and showAdWhenReady acts only once both are set. Every exit goes through
 * launchMainOrWait, which waits at least 2.5 seconds after start and uses finishPending to defer
 * to onResume while the activity is in the background.
 */
package com.zalbemex.frogvpnfree.visual.splash

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.AppObserver
import com.zalbemex.frogvpnfree.DpUtils
import com.zalbemex.frogvpnfree.IVpnService
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.data.model.AdStatus
import com.zalbemex.frogvpnfree.data.model.Prox
import com.zalbemex.frogvpnfree.f.ads.AdCallback
import com.zalbemex.frogvpnfree.f.ads.AdHelper
import com.zalbemex.frogvpnfree.f.ads.NativeAdListener
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.setAllEnabled
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.servic.ProxService
import com.zalbemex.frogvpnfree.view.CircleProgressBar
import com.zalbemex.frogvpnfree.view.IndexCallback
import com.zalbemex.frogvpnfree.visual.inter_blocker.InterBlockerActivity
import com.zalbemex.frogvpnfree.visual.main.MainActivity
import com.zalbemex.frogvpnfree.visual.prox.ProxViewModel

import net.typeblog.socks.a

class SplashActivity : AppCompatActivity(R.layout.activity_splash), NativeAdListener, AdCallback {

    private var nativeAd: NativeAd? = null
    private var vpnBinder: IVpnService? = null
    private lateinit var keyStorage: SettingsStore
    private lateinit var model: ProxViewModel
    private var isResumed = false
    /**
     * Set when navigation came due while the activity was not resumed; onResume clears it and
     * retries.
     */
    private var finishPending = false
    private var nativeReady = false
    private var interstitialReady = false
    /**
     * Becomes true once both ad sides have reported back; the back press, the countdown and
     * onResume check it before acting.
     */
    private var readyToShow = false
    /**
     * Guards initMobileAds so the ads are initialised and requested once, even though
     * loadProxConfig, its observer and updateReceiver can each reach it.
     */
    private var adRequested = false
    /**
     * Milliseconds left on the native ad countdown. Each tick updates it, so a timer recreated
     * after a pause resumes from the remaining time, and 0 means the countdown finished.
     */
    private var timeLeft = 6000L
    /**
     * Read from the remote config key splash_native and left at 0 if the fetch fails; only the
     * value 1 enables the countdown and restyles the close icon.
     */
    private var splashNativeFlag = 0L
    private var timer: SplashTimer? = null
    private var startTime = 0L
    val remoteConfig = Firebase.remoteConfig

    /**
     * Keeps the bound service as IVpnService so isVpnRunning can query it; disconnection resets it
     * to null.
     */
    private val vpnConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            vpnBinder = IVpnService.Stub.asInterface(binder)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            vpnBinder = null
        }
    }

    private var adManager = AdHelper(false)

    /**
     * Starts the ads when a local broadcast on ProxService.BROADCAST_ACTION carries "start" in its
     * "update" extra.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("update") == "start") {
                initMobileAds()
            }
        }
    }

    // Continues only once both the native and the interstitial side have reported back.
    private fun showAdWhenReady() {
        if (interstitialReady && nativeReady) {
            readyToShow = true

            // When the helper reports that it showed nothing, the code shows the native ad if one
            // loaded; otherwise it leaves for the main screen.
            val shown = adManager.enableAndShow(this)
            if (!shown) {
                if (nativeAd == null) {
                    launchMainOrWait()
                } else {
                    findViewById<LinearLayout>(R.id.llAd).visibility = View.VISIBLE
                    // The countdown starts only when the activity is resumed and splashNativeFlag
                    // is 1; otherwise the ad stays up with no timer.
                    startCountdown()
                    findViewById<LottieAnimationView>(R.id.lottieAd).playAnimation()
                }
            }
        }
    }

    /**
     * With flags 0 the binding does not create ProxService, so onServiceConnected fires only once
     * the service exists.
     */
    private fun bindVpnService() {
        if (vpnBinder == null) {
            val intent = Intent(this, ProxService::class.java)
            bindService(intent, vpnConnection, 0)
        }
    }

    private fun loadProxConfig() {
        // The proxy service was started within the last 10 seconds, so no new proxy is requested.
        if ((ProxService.lastStartTime + 10_000) > System.currentTimeMillis()) {
            initMobileAds()
        } else {
            // A non-null proxy while the VPN is not running is saved and triggers the VPN
            // permission flow under request code 111. In that branch, only updateReceiver starts
            // the ads.
            model.prox.observe(this, object : Observer<Prox?> {
                override fun onChanged(prox: Prox?) {
                    if (prox != null && !isVpnRunning()) {
                        keyStorage.prox = prox
                        val vpnIntent = VpnService.prepare(this@SplashActivity)
                        if (vpnIntent != null) {
                            startActivityForResult(vpnIntent, 111)
                        } else {
                            // A null result from prepare means permission is already held, so the
                            // granted path is run directly.
                            onActivityResult(111, RESULT_OK, null)
                        }
                    } else {
                        initMobileAds()
                    }
                }

            })

            model.loadProxy()
        }
    }

    private fun initMobileAds() {
        if (adRequested) return
        adRequested = true

        MobileAds.initialize(this) {
            // Ads are requested only after the SDK reports that initialisation is complete.
            requestAds()
        }
    }

    private fun requestAds() {
        // A disabled side counts as ready at once so it does not block showAdWhenReady. If both
        // sides are disabled, the second call goes through.
        if (keyStorage.isNativeEnabled) {
            adManager.initNative(this, this)
        } else {
            nativeReady = true
            showAdWhenReady()
        }

        if (keyStorage.isInterEnabled) {
            adManager.initInterstitial(this, this)
        } else {
            interstitialReady = true
            showAdWhenReady()
        }
    }

    private fun isVpnRunning(): Boolean {
        // Reports false while no service is bound.
        return vpnBinder?.isRunning ?: false
    }

    private fun startProgress() {
        findViewById<AppCompatTextView>(R.id.tvStatus)
            .text =
            getString(R.string.start_1)

        findViewById<ImageView>(R.id.ivOff).visibility =
            View.GONE

        // The percent text follows each value. Values 34–67 show start_2 and 68–98 show start_3,
        // while any other value keeps the current text; for example, 50 gives start_2 and 10
        // leaves start_1.
        findViewById<CircleProgressBar>(R.id.progressCircle)
            .animateProgress(99, object : IndexCallback {
                override fun onValueChanged(newValue: Int) {
                    findViewById<TextView>(R.id.tvPercent).text =
                        "$newValue%"
                    val textRes = when (newValue) {
                        in 34..67 -> R.string.start_2
                        in 68..98 -> R.string.start_3
                        else -> null
                    }

                    textRes?.let {
                        findViewById<AppCompatTextView>(R.id.tvStatus).text = getString(it)
                    }
                }
            })
    }

    private fun launchMainOrWait() {
        // If this is called 1000 ms after start, it waits another 2500 ms (3500 in total); if
        // called at 3000 ms, it leaves at once.
        if (System.currentTimeMillis() - startTime > 2500) {
            if (isResumed) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                finishPending = true
            }
        } else {
            Handler(Looper.myLooper()!!).postDelayed({
                if (isResumed) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    finishPending = true
                }
            }, 2500)
        }
    }

    /**
     * Leaves by the same path as a back press, but without the countdown check.
     */
    fun close(v: View) {
        launchMainOrWait()
    }

    private fun startCountdown() {
        if (isResumed && readyToShow && splashNativeFlag == 1L) {
            // The old timer is cancelled so that two timers never write timeLeft at the same time.
            timer?.cancel()

            timer = SplashTimer(timeLeft, 1000)
            timer?.start()
        }
    }

    inner class SplashTimer(millis: Long, interval: Long) : CountDownTimer(millis, interval) {
        override fun onTick(millisUntilFinished: Long) {
            timeLeft = millisUntilFinished
            updateTimerView()
        }

        override fun onFinish() {
            timeLeft = 0
            updateTimerView()
        }
    }

    // Shows the close button instead of the seconds counter once less than a second is left.
    private fun updateTimerView() {
        if (timeLeft < 1000) {
            findViewById<TextView>(R.id.tvTimer).visibility = View.GONE
            findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvTimer).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
            // Shows whole seconds, so a timeLeft of 4300 displays "4".
            findViewById<TextView>(R.id.tvTimer).text = (timeLeft / 1000).toString()
        }
    }

    override fun onNativeAdFailed() {
        nativeReady = true
        showAdWhenReady()
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        nativeReady = true
        showAdWhenReady()

        val adView = findViewById<RelativeLayout>(R.id.rlAd)
        AdHelper.bindNativeAd(adView, nativeAd)

        if (keyStorage.isNativeFull) {
            // When isNativeFull is set, every view in the ad layout is disabled.
            setAllEnabled(findViewById<RelativeLayout>(R.id.rlAd), false)
        }

        // The close icon is restyled only when the countdown feature is on.
        if (splashNativeFlag == 1L) {
            val padding = DpUtils.dpToPx(7)
            val imageView = findViewById<ImageView>(R.id.ivClose)
            imageView.setPadding(padding, padding, padding, padding)

            imageView.setColorFilter(
                Color.parseColor("#2C2C2C"),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    override fun onAdLoaded() {
        interstitialReady = true
        showAdWhenReady()
    }

    override fun onAdClosed() {
        // This is the only step taken after the interstitial closes: when isInterFull is set,
        // InterBlockerActivity opens after a 50 ms delay.
        if (keyStorage.isInterFull) {
            Handler(Looper.myLooper()!!).postDelayed({
                startActivity(InterBlockerActivity.companion.newIntent(this, "splash"))
            }, 50)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 111) {
            // On refusal the permission prompt is shown again. If prepare now returns null, the
            // method returns without binding.
            if (resultCode != RESULT_OK) {
                val intent = VpnService.prepare(this)
                if (intent != null) startActivityForResult(intent, 111)
                return
            }

            // Runs only after permission is granted, and before binding to the proxy service.
            a.d(this)
            bindVpnService()
        }
    }

    override fun onAdFailed() {
        interstitialReady = true
        showAdWhenReady()
    }

    // Leaving is only possible once the ad countdown has run out.
    override fun onBackPressed() {
        // timeLeft reaches 0 only through SplashTimer.onFinish, so back presses are ignored until
        // the countdown ends.
        if (readyToShow && timeLeft == 0L) {
            launchMainOrWait()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is the reference time for the 2.5-second minimum in launchMainOrWait.
        startTime = System.currentTimeMillis()
        val app = applicationContext as App

        keyStorage = app.keyStorage
        val api = app.netService

        app.repository.wollCache.clear()

        model = ViewModelProviders.of(this).get(ProxViewModel::class.java)
        model.settings = keyStorage
        model.setApi(api)

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(updateReceiver, IntentFilter(ProxService.BROADCAST_ACTION))

        // Disabled here and again in onResume while the splash is in the foreground.
        AppObserver.setEnabled(false)

        findViewById<CircleProgressBar>(R.id.progressCircle).setProgressWidth(DpUtils.dpToPx(10))

        bindVpnService()

        // The loading layout appears after 3 seconds, and the progress animation starts 1 second
        // after that.
        Handler(Looper.myLooper()!!).postDelayed({
            findViewById<ConstraintLayout>(R.id.clLoading).visibility = View.VISIBLE

            Handler(Looper.myLooper()!!).postDelayed({
                startProgress()
            }, 1000)
        }, 3000)

        // On success, the ad status, secret and splash_native flag are stored before the proxy
        // step runs.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this) {
            Log.d("remoteConfig", "addOnCompleteListener")

            if (it.isSuccessful) {
                val adStatus = AdStatus().apply {
                    inter = remoteConfig.getLong("inter_status").toInt()
                    native = remoteConfig.getLong("native_status").toInt()
                }
                keyStorage.adStatus = adStatus

                val secret = remoteConfig.getString("secret_key")
                keyStorage.secret = secret

                splashNativeFlag = remoteConfig.getLong("splash_native")
            }

            // Runs on success; the failure listener runs it with the stored ad settings if it
            // failed.
            if (it.isSuccessful) loadProxConfig()
        }.addOnFailureListener {
            // Posting to the looper runs loadProxConfig on the main thread, after the listener
            // returns.
            Handler(Looper.myLooper()!!).post {
                loadProxConfig()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(vpnConnection)
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(updateReceiver)
        // Releases the ad helper when the activity is destroyed.
        adManager.reset()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Leaves for the main screen only when no native ad has loaded.
        if (nativeAd == null) {
            launchMainOrWait()
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        adManager.onVisibilityChanged(false, this)
        // timeLeft keeps its value so that startCountdown in onResume can resume from it.
        timer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        AppObserver.setEnabled(false)
        adManager.onVisibilityChanged(true, this)
        isResumed = true

        // Retries navigation that came due while the activity was in the background.
        if (finishPending) {
            finishPending = false
            launchMainOrWait()
        }

        // Shows the ad views again on return, for example after an interstitial, or leaves if
        // there is no native ad.
        if (readyToShow && !isFinishing) {
            if (nativeAd == null) {
                launchMainOrWait()
            } else {
                findViewById<LinearLayout>(R.id.llAd).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lottieAd).playAnimation()
            }
        }

        startCountdown()
    }
}
