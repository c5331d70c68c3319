/*
 * Shows a swipeable pager of Woll detail pages, but only once two separate conditions hold: the
 * list has arrived from WollViewModel and an ad from the shared AdController is ready. The view
 * model observer and the ad listener each set their own flag (wollList or adReady) and then call
 * showPagerIfReady, which builds the adapter once and jumps to the stored position. Page changes
 * update the shared counter, count swipes and trigger interstitial ads. The activity needs the
 * "position" and "ref" extras, which createIntent supplies.
 */
package com.zalbemex.frogvpnfree.visual.wolls

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.AppObserver
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.data.model.NativeAdWrapper
import com.zalbemex.frogvpnfree.data.model.Status
import com.zalbemex.frogvpnfree.data.model.Woll
import com.zalbemex.frogvpnfree.f.StatusViewBinder
import com.zalbemex.frogvpnfree.f.ads.AdController
import com.zalbemex.frogvpnfree.ui.base.BaseActivity
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.visual.fin.FinActivity
import com.zalbemex.frogvpnfree.visual.inter_blocker.InterLauncherActivity
import com.zalbemex.frogvpnfree.visual.main.MainViewModel

class WollsActivity : BaseActivity(R.layout.activity_wolls) {

    /**
     * Current page index. It comes from saved state after recreation, otherwise from the intent
     * extra. The page callback updates it and onSaveInstanceState persists it.
     */
    private var position: Int = 0
    private var wollList: List<Woll> = emptyList()
    var swipeCount: Int = 0
    private lateinit var viewModel: WollViewModel
    private lateinit var keyStorage: SettingsStore
    private var adController: AdController? = null
    /**
     * Ensures the adapter is set only once, so later list emissions never rebuild the pager.
     */
    private var pagerInitialized = false
    private var adReady = false
    private lateinit var sharedViewModel: MainViewModel
    private lateinit var ref: String
    /**
     * Only request code 111 is handled: it clears the backgrounded flag and then opens
     * FinActivity. Any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 111) {
            AppObserver.setWasBackgrounded(false)
            startActivity(Intent(this, FinActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a "position" extra the activity closes at once and skips all setup.
        if (!intent.hasExtra("position")) {
            finish()
            return
        }

        // InterLauncherActivity is launched only on a fresh start, so recreating the activity does
        // not show it again.
        position = if (savedInstanceState != null) {
            savedInstanceState.getInt("position")
        } else {
            val pos = intent.getIntExtra("position", 0)
            startActivity(Intent(this, InterLauncherActivity::class.java))
            pos
        }

        // The !! throws if "ref" is absent. createIntent always sets it.
        ref = intent.getStringExtra("ref")!!
        val app = applicationContext as App
        viewModel = ViewModelProviders.of(this).get(WollViewModel::class.java)
        sharedViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        viewModel.setDataRepository(app.repository)
        keyStorage = app.keyStorage

        // The controller is created once and kept on App, so every screen shares it. This activity
        // installs its own listener and removes it in onDestroy.
        if (app.adHelper == null)
            app.adHelper = AdController(keyStorage, applicationContext)
        adController = app.adHelper!!

        adController?.setAdListener(object : AdController.AdListener {
            override fun onAdLoaded() {
                adReady = true
                showPagerIfReady()
            }

            override fun onNativeAdLoaded(nativeAdWrapper: NativeAdWrapper) {
                adReady = true
                showPagerIfReady()
            }

        })

        // If an ad is already loaded, no listener callback will come, so the flag is set directly.
        // Otherwise the code loads an ad and waits for onAdLoaded or onNativeAdLoaded.
        if (adController!!.isReady()) {
            adReady = true
        } else {
            adController!!.loadAd()
        }

        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            onBackPressed()
        }
        val viewPager = findViewById<ViewPager2>(ViewIds.viewPager)
        viewPager.offscreenPageLimit = 1
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                this@WollsActivity.position = position
                sharedViewModel.counter.value = this@WollsActivity.position
                val app = applicationContext as App
                // For example, swipes 1 to 4 call showInterstitial. Swipe 5 starts
                // InterLauncherActivity only if App reports an ad ready, and otherwise does
                // nothing.
                swipeCount++
                // Every fifth page change opens the interstitial launcher instead of the regular ad call
                if (swipeCount % 5 == 0) {
                    if (app.isAdReady()) {
                        val intent = Intent(this@WollsActivity, InterLauncherActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    app.showInterstitial(this@WollsActivity)
                }

            }
        })
        // Tapping the action text requests the same ref again, with the status observer showing
        // progress or error.
        findViewById<TextView>(ViewIds.tvAction).setOnClickListener {
            viewModel.loadWolls(ref)
        }
        observeViewModel()
        setResult(Activity.RESULT_OK)
    }

    private fun showPagerIfReady() {
        // All three must hold: a non-empty list, a ready ad and no adapter yet. Whichever of the
        // two callbacks arrives last actually builds the pager.
        if (wollList.isNotEmpty() && adReady && !pagerInitialized) {
            pagerInitialized = true
            val viewPager = findViewById<ViewPager2>(ViewIds.viewPager)
            viewPager.adapter = WollsPagerAdapter(this, wollList)
            // The jump is not animated, so the stored position opens directly instead of scrolling
            // from page 0.
            findViewById<ViewPager2>(ViewIds.viewPager).setCurrentItem(position, false)
            StatusViewBinder.applyState(Status.LOADED,findViewById(ViewIds.viewPager),findViewById(ViewIds.progressBar), findViewById(
                ViewIds.errorLayout))

        }
    }

    private fun observeViewModel() {
        viewModel.status.observe(this, Observer {
            // LOADED_ALL is not forwarded, so the views keep whatever state was last applied.
            if (it != Status.LOADED_ALL){
                StatusViewBinder.applyState(it,findViewById(ViewIds.viewPager),findViewById(ViewIds.progressBar), findViewById(
                    ViewIds.errorLayout))
            }
        })

        viewModel.wollList.observe(this, Observer { woll ->

            val old = wollList
            // On a later emission with the ad ready, the loaded state is shown again. The adapter
            // still holds the list it was built with.
            if (old.isNotEmpty() && adReady) {
                StatusViewBinder.applyState(Status.LOADED,findViewById(ViewIds.viewPager),findViewById(ViewIds.progressBar), findViewById(
                    ViewIds.errorLayout))
            }
            wollList = woll
            showPagerIfReady()
        })
        // Load initial data
        viewModel.loadWolls(ref)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the listener stops the shared controller from calling into this destroyed
        // activity.
        adController?.setAdListener(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("position", position)
    }

    companion object {
        fun createIntent(context: Context, ref: String, position: Int): Intent {
            return Intent(context, WollsActivity::class.java).apply {
                putExtra("position", position)
                putExtra("ref", ref)
            }
        }
    }

    /**
     * Creates one WollDetailFragment per index from the list passed at construction, and the page
     * count equals that list's size.
     */
    class WollsPagerAdapter(
        fragmentActivity: FragmentActivity,
        private val wolls: List<Woll>
    ) : FragmentStateAdapter(fragmentActivity) {

        override fun createFragment(position: Int): Fragment {
            return WollDetailFragment.newInstance(wolls[position])
        }

        override fun getItemCount(): Int = wolls.size
    }
}
