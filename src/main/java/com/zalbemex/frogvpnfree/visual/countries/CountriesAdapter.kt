/*
 * Turns the mixed list into three kinds of rows. Country entries become country rows (type 1),
 * NativeAd entries become ad rows (type 3), and anything else, including null slots waiting for an
 * ad, becomes an empty placeholder (type 2). The type is read from each entry's runtime class
 * every time. So when the activity swaps a null for a NativeAd and notifies that position, the row
 * is rebuilt with the ad holder. The adapter keeps the caller's list reference rather than a copy.
 */
package com.zalbemex.frogvpnfree.visual.countries

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.data.model.Country
import com.zalbemex.frogvpnfree.servers.SettingsStore

class CountriesAdapter(
    private val items: List<Any?>,
    private val selectedCountry: Country,
    private val countriesListener: CountryListener,
    private val keyStorage: SettingsStore

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null and any type other than Country or NativeAd map to 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is Country) {
            1
        } else if (items[position] is NativeAd) {
            3
        } else {
            2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Type 2 placeholders have nothing to bind.
        when (getItemViewType(position)) {
            1 -> {
                val h1 = holder as CountryViewHolder
                h1.bind(items[position] as Country)
            }

            3 -> {
                val nativeAdViewHolder = holder as NativeAdViewHolder
                nativeAdViewHolder.bindNativeAd(items[position] as NativeAd)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> {
                val inflated = inflater.inflate(R.layout.item_country, parent, false)
                // Every country holder receives the same selected country, fixed when the adapter
                // was built.
                CountryViewHolder(inflated, countriesListener, selectedCountry)
            }

            3 -> {
                val inflated = inflater.inflate(R.layout.layout_ad_list, parent, false)
                NativeAdViewHolder(inflated, keyStorage)
            }

            else -> {
                val inflated = inflater.inflate(R.layout.item_empty, parent, false)
                PlaceholderViewHolder(inflated)
            }
        }
    }

    /**
     * The count includes ad and placeholder slots, not just countries.
     */
    override fun getItemCount() = items.size
}
