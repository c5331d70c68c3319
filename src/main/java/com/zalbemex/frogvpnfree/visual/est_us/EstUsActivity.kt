/*
 * Rating prompt screen: on creation it clears the estimate flag in the shared SettingsStore, which
 * MainActivity checks before launching it. Its two click handlers either finish the screen or call
 * openPlayStore.
 */
package com.zalbemex.frogvpnfree.visual.est_us

import android.os.Bundle
import android.view.View
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.openPlayStore
import com.zalbemex.frogvpnfree.ui.base.BaseActivity
import com.zalbemex.frogvpnfree.servers.SettingsStore

class EstUsActivity : BaseActivity(R.layout.activity_est_us) {

    lateinit var keyStorage: SettingsStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyStorage = (applicationContext as App).keyStorage
        // This runs on every creation, before any button is pressed, so MainActivity stops
        // launching the prompt whether the user rates or closes.
        keyStorage.isEstimate = false
    }

    fun close(view: View?) {
        finish()
    }

    fun estimate(view: View?) {
        openPlayStore(this)
    }
}
