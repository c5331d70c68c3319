/*
 * Holds the views of one RecyclerView row showing a country, fills them from a Country in bind,
 * and reports clicks on the row to a CountryListener. The constructor looks up the child views
 * once and installs a click handler that reads the country field, so a click before the first bind
 * passes null. Each bind fully restyles the row: when isCountry is true it gets a gray background,
 * a visible smart label, a hidden latency icon and a 62dp height; otherwise it gets a 52dp height
 * with the latency icon shown.
 */
package com.zalbemex.frogvpnfree.visual.countries;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbemex.frogvpnfree.DpUtils;
import com.zalbemex.frogvpnfree.R;
import com.zalbemex.frogvpnfree.ViewIds;
import com.zalbemex.frogvpnfree.data.model.Country;
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt;

public final class CountryViewHolder extends RecyclerView.ViewHolder {
    private final CountryListener countriesListener;
    /**
     * Fixed at construction; bind compares each row's identifier against it to choose the
     * selection icon.
     */
    private final Country selectedCountry;
    private final LinearLayoutCompat container;
    private final RoundedImageView flagView;
    private final MaterialTextView titleView;
    private final RoundedImageView latencyView;
    private final RoundedImageView selectionView;
    private final MaterialTextView smartLabel;
    /**
     * The inflated view's own LayoutParams object; bind changes its height in place and then
     * reassigns it to the view.
     */
    private final ViewGroup.LayoutParams layoutParams;
    /**
     * Set by bind and read by the click handler; null until the first bind.
     */
    private Country country;

    public CountryViewHolder(View view,
                             CountryListener countriesListener,
                             Country selectedCountry) {
        super(view);
        this.countriesListener = countriesListener;
        this.selectedCountry = selectedCountry;
        this.container = (LinearLayoutCompat)view.findViewById(ViewIds.container);
        this.flagView = (RoundedImageView)view.findViewById(ViewIds.flagImage);
        this.titleView = (MaterialTextView)view.findViewById(ViewIds.titleText);
        this.latencyView = (RoundedImageView)view.findViewById(ViewIds.latencyImage);
        this.selectionView = (RoundedImageView)view.findViewById(ViewIds.selectionImage);
        this.smartLabel = (MaterialTextView)view.findViewById(ViewIds.smartText);
        this.layoutParams = view.getLayoutParams();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                countriesListener.onCountrySelected(country);
            }
        });
    }

    public final void bind(Country country) {
        this.country = country;
        RoundedImageView flagView = this.flagView;
        View itemView = this.itemView;
        Context context = itemView.getContext();
        // The flag drawable is found by a name built from the locale, so locale "de" looks up
        // "ic_de".
        flagView.setImageDrawable(AndroidExtensionsKt.getDrawableResource(context, "ic_" + country.getLocale()));
        this.titleView.setText(country.getTitle());
        this.latencyView.setImageResource(country.getLatencyDrawable());
        ViewGroup.LayoutParams params;
        int heightDp;
        if (country.isCountry()) {
            this.container.setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.grayLight));
            this.smartLabel.setVisibility(View.VISIBLE);
            this.latencyView.setVisibility(View.GONE);
            params = this.layoutParams;
            heightDp = 62;
        } else {
            // Color 0 is fully transparent, which clears the gray a recycled holder may still show
            // from an earlier bind.
            this.container.setBackgroundColor(0);
            this.smartLabel.setVisibility(View.GONE);
            this.latencyView.setVisibility(View.VISIBLE);
            params = this.layoutParams;
            heightDp = 52;
        }

        params.height = DpUtils.dpToPx(heightDp);
        // Reassigning the params makes the view request a new layout so the changed height takes
        // effect.
        this.itemView.setLayoutParams(this.layoutParams);
        // Both branches set an image, so a recycled row never keeps the previous row's selection
        // icon.
        if (country.getIdentificator() == this.selectedCountry.getIdentificator()) {
            this.selectionView.setImageResource(R.drawable.ic_selected);
        } else {
            this.selectionView.setImageResource(R.drawable.ic_not_selected);
        }

    }
}
