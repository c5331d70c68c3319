package com.zalbemex.frogvpnfree.visual.prox

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.IVpnService
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.data.model.Status
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.getDrawableResource
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.servic.ProxService
import com.zalbemex.frogvpnfree.ui.base.BaseActivity
import com.zalbemex.frogvpnfree.visual.countries.CountriesActivity
import net.typeblog.socks.a

/**
 * The VPN screen: the selected country (tap to choose another), connect or disconnect, the state
 * and the free time left.
 */
class ProxActivity : BaseActivity(R.layout.activity_prox) {

    private lateinit var keyStorage: SettingsStore
    private lateinit var model: ProxViewModel
    private var vpnBinder: IVpnService? = null
    private var status = Status.NOT_INIT

    private val vpnConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            vpnBinder = IVpnService.Stub.asInterface(binder)
            showState()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            vpnBinder = null
            showState()
        }
    }

    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("update") == "stop" && keyStorage.amountSeconds == 0) {
                status = Status.TIME_OVER
            }
            showState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = applicationContext as App
        keyStorage = app.keyStorage
        model = ViewModelProviders.of(this).get(ProxViewModel::class.java)
        model.settings = keyStorage
        model.setApi(app.netService)
        // A status the model hands on to a recreated screen (after a turn) starts nothing again.
        var handedOn = model.status.value != null
        model.status.observe(this, Observer {
            status = it
            // LOADED means the proxy for the selected country arrived: the VPN starts with it.
            if (it == Status.LOADED && !handedOn) model.prox.value?.let { prox ->
                keyStorage.prox = prox
                startVpn()
            }
            handedOn = false
            showState()
        })
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(updateReceiver, IntentFilter(ProxService.BROADCAST_ACTION))
        bindVpnService()
        findViewById<View>(R.id.backButton).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.llCountry).setOnClickListener {
            startActivityForResult(Intent(this, CountriesActivity::class.java), 222)
        }
        findViewById<Button>(R.id.btnConnect).setOnClickListener {
            if (isVpnRunning()) vpnBinder?.stop() else model.loadProxy()
        }
        showCountry()
        showState()
    }

    private fun isVpnRunning(): Boolean = vpnBinder?.isRunning ?: false

    private fun bindVpnService() {
        bindService(Intent(this, ProxService::class.java), vpnConnection, 0)
    }

    private fun startVpn() {
        val vpnIntent = VpnService.prepare(this)
        if (vpnIntent != null) {
            startActivityForResult(vpnIntent, 111)
        } else {
            onActivityResult(111, RESULT_OK, null)
        }
    }

    private fun showCountry() {
        val country = keyStorage.country
        findViewById<TextView>(R.id.tvCountry).text = country.title
        findViewById<ImageView>(R.id.ivFlag).setImageDrawable(getDrawableResource(this, "ic_" + country.locale))
    }

    private fun showState() {
        val running = isVpnRunning()
        findViewById<View>(R.id.pbConnect).visibility = if (status == Status.LOADING) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvState).setText(when {
            running -> R.string.prox_connected
            status == Status.LOADING -> R.string.prox_connecting
            status == Status.ERROR -> R.string.prox_error
            status == Status.TIME_OVER -> R.string.prox_time_over
            else -> R.string.prox_not_connected
        })
        findViewById<Button>(R.id.btnConnect).setText(if (running) R.string.prox_disconnect else R.string.prox_connect)
        val seconds = keyStorage.amountSeconds
        findViewById<TextView>(R.id.tvTime).text =
            getString(R.string.prox_time_left, String.format("%02d:%02d", seconds / 60, seconds % 60))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == 222) {
            // A new country was picked: connect for it.
            showCountry()
            model.loadProxy()
        } else if (requestCode == 111) {
            a.d(this)
            bindVpnService()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(vpnConnection)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver)
    }
}
