package com.zalbemex.frogvpnfree.servic

import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.IVpnService
import com.zalbemex.frogvpnfree.f.CountdownTimer

/**
 * The VPN, started by the SOCKS library for the stored Prox. While it runs it shows the ongoing
 * notification and spends the free time (SettingsStore amountSeconds); at 0 it stops. Each change
 * is broadcast with the extra "update": "start", "time" or "stop". Bound, it answers IVpnService.
 */
class ProxService : VpnService() {

    companion object {
        const val BROADCAST_ACTION = "com.zalbemex.frogvpnfree.PROX_UPDATE"
        private const val NOTIFICATION_ID = 5

        /**
         * Milliseconds since the epoch of the latest start; 0 until the first one.
         */
        var lastStartTime = 0L
    }

    private var running = false
    private var timer: CountdownTimer? = null

    private val binder = object : IVpnService.Stub() {
        override fun isRunning(): Boolean = running

        override fun stop() {
            stopVpn()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val keyStorage = (applicationContext as App).keyStorage
        running = true
        lastStartTime = System.currentTimeMillis()
        startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this, true))
        broadcast("start")
        timer?.stop()
        timer = CountdownTimer(keyStorage.amountSeconds * 1000L, 1000, object : CountdownTimer.TickListener {
            override fun onTick2(ms: Long) {
                keyStorage.amountSeconds = (ms / 1000).toInt()
                if (ms == 0L) stopVpn() else broadcast("time")
            }
        })
        timer?.start()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onRevoke() {
        stopVpn()
    }

    override fun onDestroy() {
        timer?.stop()
        running = false
        super.onDestroy()
    }

    private fun stopVpn() {
        if (!running) return
        timer?.stop()
        running = false
        stopForeground(false)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .notify(NOTIFICATION_ID, NotificationHelper.buildNotification(this, false))
        broadcast("stop")
        stopSelf()
    }

    private fun broadcast(update: String) {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(BROADCAST_ACTION).putExtra("update", update))
    }
}
