/*
 * Host screen: a bottom navigation bar swaps SettingsFragment or CotsFragment into one container.
 * onCreate also registers AppObserver, schedules an hourly alarm and disables the boot receiver.
 * Each resume may launch EstUsActivity. onDestroy releases the app-wide ad helper and resets the
 * interstitial manager. Click handlers taking a View forward to the privacy, share, store, proxy
 * and mail helpers. A successful result for request code 55555 starts InterLauncherActivity.
 */
package com.zalbemex.frogvpnfree.visual.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.AppObserver
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.alarm.AlarmScheduler
import com.zalbemex.frogvpnfree.cots.CotsFragment
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.openPrivacy
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.openProxy
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.openPlayStore
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.sendMail
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.shareApp
import com.zalbemex.frogvpnfree.ui.base.BaseActivity
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.visual.est_us.EstUsActivity
import com.zalbemex.frogvpnfree.visual.inter_blocker.InterLauncherActivity
import com.zalbemex.frogvpnfree.visual.sett.SettingsFragment

class MainActivity : BaseActivity(R.layout.activity_main) {

    companion object {
        private val TAG = MainActivity::class.java.simpleName
    }

    private lateinit var keyStorage: SettingsStore

    /**
     * The initial selection is not the settings item, so the first showSelectedFragment call shows
     * a CotsFragment.
     */
    private var selectedItemId = R.id.item_wallpapers

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyStorage = (applicationContext as App).keyStorage
        val viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        AppObserver.register()
        setupBottomNav()
        showSelectedFragment()
        AlarmScheduler.scheduleHourlyAlarm(applicationContext)
        AlarmScheduler.disableBootReceiver(applicationContext)
    }

    private fun setupBottomNav() {
        val bottomNav = findViewById<BottomNavigationView>(ViewIds.bottomNavigation)
        bottomNav.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // The id is stored before showSelectedFragment reads it to build the tag.
                selectedItemId = item.itemId
                showSelectedFragment()
                return true
            }
        })
    }

    override fun onResume() {
        super.onResume()
        maybeStartEstimate()
    }

    private fun maybeStartEstimate() {
        // Example: after the first FinActivity creation, countSetImages is 1 and isEstimate is
        // still true, so EstUsActivity opens. That screen clears the flag, so later resumes skip
        // it.
        if (keyStorage.countSetImages > 0) {
            if (keyStorage.isEstimate)
                startActivity(Intent(this@MainActivity, EstUsActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val app = applicationContext as App
        // The helper is nulled after release so the App no longer holds it.
        app.adHelper?.release()
        app.adHelper = null
        app.interstitialManager.reset()
    }

    private fun showSelectedFragment() {
        // The item id as a string serves as the fragment tag. An existing fragment with that tag
        // is reused; otherwise the settings item gets SettingsFragment and any other id gets
        // CotsFragment.
        val tag = selectedItemId.toString()
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            Log.d(TAG, "$tag not found, creating a new one.")
            fragment = if (selectedItemId == R.id.item_settings) {
                SettingsFragment()
            } else {
                CotsFragment()
            }
        } else {
            Log.d(TAG, "$tag found.")
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment, tag)
        // Each switch pushes a back-stack entry. Because onBackPressed is overridden empty, the
        // back key never pops these entries.
        transaction.addToBackStack(tag)
        transaction.commit()
    }

    fun openPrivacyScreen(view: View) {
        openPrivacy(this)
    }

    override fun onBackPressed() {
        // Back navigation is disabled on the main screen
    }

    fun inviteFriends(view: View) {
        shareApp(this)
    }

    fun openGP(view: View) {
        openPlayStore(this)
    }

    fun openVpn(view: View) {
        openProxy(this)
    }

    fun openMailClient(view: View) {
        sendMail(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this request code starts InterLauncherActivity; any other
        // result is left to the base handling.
        if (requestCode == 55555 && resultCode == RESULT_OK) {
            startActivity(Intent(this, InterLauncherActivity::class.java))
        }
    }
}
