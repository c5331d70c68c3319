/*
 * Shows a paged feed in a RecyclerView where each item is a Pair of Woll previews drawn side by
 * side, a NativeAd, or anything else, which gets an empty placeholder row. While status equals
 * LOADING, one loading row follows the paged items. getItemCount, getItemViewType and setStatus
 * all read status, so the row count, the row's type and the change notifications stay in step.
 * onCreateViewHolder picks a layout by type code, onBindViewHolder fills the holder, and poster
 * taps go back through OnWollClickListener with the tapped Woll.
 */
package com.zalbemex.frogvpnfree.wollslist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.makeramen.roundedimageview.RoundedImageView
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.data.model.Status
import com.zalbemex.frogvpnfree.data.model.Woll
import com.zalbemex.frogvpnfree.f.ImageLoader
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.visual.countries.NativeAdViewHolder
import com.zalbemex.frogvpnfree.visual.countries.PlaceholderViewHolder

class WollAdapter(
    private val keyStorage: SettingsStore,
    private val listener: OnWollClickListener
) : PagedListAdapter<Any, RecyclerView.ViewHolder>(Woll.DIFF_CALLBACK) {
    /**
     * Implemented by the host to receive the Woll behind a tapped poster.
     */
    interface OnWollClickListener {
        fun onWollClick(woll:Woll)
    }
    /**
     * Starts as LOADING, so before any list is submitted itemCount is 0 + 1 = 1 and position 0 is
     * the loading row.
     */
    private var status : Status = Status.LOADING
    private fun isLoading(): Boolean {
        return status == Status.LOADING
    }
    /**
     * Holds one row of two posters; the listeners are set once and read pair only when clicked, so
     * a recycled holder reports the pair it was bound to last.
     */
    class WollViewHolder constructor(view: View, listener: OnWollClickListener) : RecyclerView.ViewHolder(view)
    {
        private val posterView1: RoundedImageView = view.findViewById(ViewIds.riv1)
        private val posterView2: RoundedImageView = view.findViewById(ViewIds.riv2)
        private var pair: Pair<Woll?,Woll?> = Pair(null,null)
        init
        {
            posterView1.setOnClickListener {
                listener.onWollClick(pair.first!!)
            }
            posterView2.setOnClickListener {
                listener.onWollClick(pair.second!!)
            }
        }

        /**
         * Needs pair.first to be non-null; a null second hides the right poster with INVISIBLE,
         * which keeps its space in the layout.
         */
        fun bindPair(pair: Pair<Woll?,Woll?>) {
            this.pair = pair
            ImageLoader.load(posterView1, pair.first!!.preview)
            if(pair.second!=null) {
                posterView2.visibility = View.VISIBLE
                ImageLoader.load(posterView2, pair.second!!.preview)
            } else posterView2.visibility = View.INVISIBLE
        }

    }
    // View types: 0 loading row, 1 pair of posters, 3 native ad, 4 empty
    override fun getItemViewType(position: Int): Int {
        return when {
            // Checked first, so while loading the last position becomes a loading row even if its
            // index is past the list's items.
            isLoading() &&  position==itemCount-1 -> 0
            // Type 2 is never returned, and type 1 is built by the else branch of
            // onCreateViewHolder.
            getItem(position) is Pair<*, *>  -> 1
            getItem(position) is NativeAd             -> 3
            else                                        -> 4
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            // The loading row is bound with the current status; type 4 placeholders get no binding
            // at all.
            getItemViewType(position) == 0 -> (holder as LoadingViewHolder).bind(status)
            itemCount > 0 && position < itemCount -> {
                when {
                    getItemViewType(position) == 3    -> (holder as NativeAdViewHolder).bindNativeAd(getItem(position) as NativeAd)
                    // The cast is unchecked: getItemViewType only checked for a Pair, so both
                    // elements are taken to be Woll.
                    getItemViewType(position) == 1 -> (holder as WollViewHolder).bindPair(getItem(position) as Pair<Woll?,Woll?>)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        var viewHolder: RecyclerView.ViewHolder
        when(viewType)
        {
            0 ->
            {
                val view = inflater.inflate(R.layout.item_loading, parent, false)
                viewHolder = LoadingViewHolder(view)
            }
            4 ->
            {
                val view = inflater.inflate(R.layout.item_empty, parent, false)
                viewHolder = PlaceholderViewHolder(view)
            }
            3 ->
            {
                val view: View = inflater.inflate(R.layout.layout_ad_list, parent, false)
                // The ad holder also gets the settings store.
                viewHolder = NativeAdViewHolder(view,keyStorage)
            }
            else ->
            {
                // Reached for type 1, the only other type getItemViewType returns.
                val view = inflater.inflate(R.layout.item_wolls, parent, false)
                viewHolder = WollViewHolder(view, listener)
            }
        }
        return viewHolder
    }

    // While loading, one row more than the list: the loading row after its items.
    override fun getItemCount(): Int = super.getItemCount() + if (isLoading()) 1 else 0

    /**
     * Walks only the paged items and leaves out the loading row; getItem on a PagedListAdapter
     * also asks the list to load around each index, and a null slot fails the NativeAd check.
     */
    fun releaseAds()
    {
        var ad : NativeAd
        for(p: Int in 0 until super.getItemCount())
        {
            if(getItem(p) is NativeAd)
            {
                ad = (getItem(p) as NativeAd)
                ad.destroy()
            }
        }
    }
    /**
     * Notifies the RecyclerView only about the loading row, which is inserted or removed when
     * LOADING starts or ends.
     */
    fun setStatus(newState: Status) {
        val previousState = status
        val hadExtraRow = isLoading()
        status = newState
        val hasExtraRow = isLoading()
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                // itemCount already excludes the row here, so with 10 items the removed row's
                // index is 10.
                notifyItemRemoved(itemCount)
            } else {
                // itemCount now includes the row, so with 10 items the new row is inserted at
                // index 10.
                notifyItemInserted(itemCount - 1)
            }
        } else if (hasExtraRow && previousState != newState) {
            notifyItemChanged(itemCount - 1)
        }
    }
}
