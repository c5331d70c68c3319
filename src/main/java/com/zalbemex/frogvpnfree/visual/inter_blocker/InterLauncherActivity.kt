/*
 * Tries to show the app's interstitial through App.tryShowInterstitial on creation. The activity
 * stays open only when that call returns true and isInterFull is set; otherwise it finishes at
 * once. A new intent, a back press or the close handler each finish it.
 */
package com.zalbemex.frogvpnfree.visual.inter_blocker

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.R

class InterLauncherActivity(): AppCompatActivity(R.layout.activity_inter_blocker) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = applicationContext as App
        val keyStorage = app.keyStorage
        // Because of short-circuiting, isInterFull is read only when the interstitial was shown.
        if (!app.tryShowInterstitial(this) || !keyStorage.isInterFull) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        finish()
    }

    override fun onBackPressed() {
        close(View(this))
    }

    fun close(view: View) {
        finish()
    }
}
