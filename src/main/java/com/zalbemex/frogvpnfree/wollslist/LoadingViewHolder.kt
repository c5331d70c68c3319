package com.zalbemex.frogvpnfree.wollslist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalbemex.frogvpnfree.data.model.Status

/**
 * The row under the feed while its next page loads.
 */
class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(status: Status) {
        itemView.visibility = if (status == Status.LOADING) View.VISIBLE else View.GONE
    }
}
