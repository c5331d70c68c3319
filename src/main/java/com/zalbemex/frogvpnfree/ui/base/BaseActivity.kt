package com.zalbemex.frogvpnfree.ui.base

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.zalbemex.frogvpnfree.AppObserver
import com.zalbemex.frogvpnfree.visual.open_again.OpenAgainActivity

/**
 * Screen base: when the app comes back from the background, the first screen resumed opens
 * OpenAgainActivity, while AppObserver is enabled.
 */
open class BaseActivity(layoutId: Int) : AppCompatActivity(layoutId) {

    override fun onResume() {
        super.onResume()
        if (AppObserver.isEnabled() && AppObserver.isWasBackgrounded()) {
            AppObserver.setWasBackgrounded(false)
            startActivity(Intent(this, OpenAgainActivity::class.java))
        }
    }
}
