/*
 * Shows the country list and stores the user's pick. Choosing a country saves it in SettingsStore,
 * sets RESULT_OK and finishes. Leaving any other way keeps the RESULT_CANCELED set in onCreate.
 * The regions list mixes Country entries, null slots and NativeAd objects, and the adapter reads
 * the same list instance. When ads are on, loaded native ads are written into the null slots in
 * place. onDestroy resets both loaders and destroys every ad still in the list.
 */
package com.zalbemex.frogvpnfree.visual.countries

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.textview.MaterialTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.data.model.Country
import com.zalbemex.frogvpnfree.servers.ServerRepository
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.ui.base.BaseActivity
import com.zalbemex.frogvpnfree.f.ads.AdHelper
import com.zalbemex.frogvpnfree.f.ads.NativeAdListener

class CountriesActivity : BaseActivity(R.layout.activity_countries) {
    lateinit var dataRepository: ServerRepository
    lateinit var keyStorage: SettingsStore
    private lateinit var adapter: CountriesAdapter
    private var nativeAdLoader = AdHelper()
    private var secondaryAdLoader = AdHelper()
    private lateinit var regions: ArrayList<Any?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This cast requires the application class to be App.
        dataRepository = (applicationContext as App).repository
        keyStorage = (applicationContext as App).keyStorage
        val tvCountriesSelect = findViewById<MaterialTextView>(ViewIds.mtvTitle)
        tvCountriesSelect.text = getString(R.string.countries_select)
        findViewById<RoundedImageView>(ViewIds.ivBack).setOnClickListener { onBackPressed() }
        // The adapter receives this same mutable list, so writes made later by the ad listener
        // show after notifyItemChanged.
        regions = dataRepository.loadCountries()
        val country = keyStorage.country
        val countryListener: CountryListener = object : CountryListener {
            override fun onCountrySelected(country: Country) {
                keyStorage.country = country
                setResult(RESULT_OK)
                finish()
            }
        }
        // The currently stored country is passed so the adapter can mark it.
        adapter = CountriesAdapter(regions, country, countryListener, keyStorage)
        proceedAndIndividualAds()
        findViewById<RecyclerView>(ViewIds.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv).adapter = adapter
        // RESULT_CANCELED is the default result until a country is chosen.
        setResult(RESULT_CANCELED)
    }

    private fun proceedAndIndividualAds() {
        // Any NativeAd already in the list is destroyed and its slot set back to null, so every ad
        // slot starts empty and can take a new ad.
        for (i in regions.indices) {
            if (regions[i] is NativeAd) {
                (regions[i] as NativeAd).destroy()
                regions[i] = null
            }
        }
        // Ads are requested only when adStatus.native is not 0.
        if (keyStorage.adStatus.native != 0) {
            nativeAdLoader.initNative(this, nativeAdListener)
            // The second request goes out 2000 ms later on this thread's looper. myLooper is
            // non-null here because onCreate runs on the main thread.
            Handler(Looper.myLooper()!!).postDelayed({
                // Not requested once the screen is gone, so no ad arrives after onDestroy.
                if (isDestroyed) return@postDelayed
                secondaryAdLoader.initNative(
                    this@CountriesActivity,
                    nativeAdListener
                )
            }, 2000)
        }
    }

    /**
     * One listener serves both loaders, so their ads go into the same list.
     */
    private val nativeAdListener: NativeAdListener = object : NativeAdListener {
        override fun onNativeAdFailed() {
            super.onNativeAdFailed()
        }

        override fun onNativeAdLoaded(nativeAd: NativeAd) {
            super.onNativeAdLoaded(nativeAd)
            // An ad that arrives after onDestroy has no list to go in.
            if (isDestroyed) {
                nativeAd.destroy()
                return
            }
            // Put the ad into the first empty slot of the list
            for (i in regions.indices) if (regions[i] == null) {
                regions[i] = nativeAd
                adapter.notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Destroys the ads still in the list and empties their slots once the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        nativeAdLoader.reset()
        secondaryAdLoader.reset()
        for (i in regions.indices) {
            if (regions[i] is NativeAd) {
                (regions[i] as NativeAd).destroy()
                regions[i] = null
            }
        }
    }
}
