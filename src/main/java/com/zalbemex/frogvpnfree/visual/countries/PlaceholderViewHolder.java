/*
 * Row holder that only wraps its item view and binds no data to it.
 */
package com.zalbemex.frogvpnfree.visual.countries;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
