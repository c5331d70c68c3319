package com.zalbemex.frogvpnfree.data.model;

import com.zalbemex.frogvpnfree.R;

import kotlin.jvm.internal.Intrinsics;

public final class Country {
    private int identificator;
    private int latencyDrawable;
    private String locale;
    private String title = "";

    /**
     * The empty title is what SettingsStore.getCountry treats as "not chosen". Locale defaults to
     * "all" and the latency icon to ic_latency_4.
     */
    public Country() {
        String str = "all";
        this.locale = str;
        this.latencyDrawable = R.drawable.ic_latency_4;
    }

    public final int getIdentificator() {
        return this.identificator;
    }

    public final int getLatencyDrawable() {
        return this.latencyDrawable;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isCountry() {
        // Identifiers below 50 are countries, so 49 gives true and 50 gives false.
        return this.identificator < 50;
    }

    public final void setIdentificator(int identificator) {
        this.identificator = identificator;
    }

    public final void setLatencyDrawable(int latencyDrawable) {
        this.latencyDrawable = latencyDrawable;
    }

    public final void setLocale(String locale) {
        Intrinsics.checkNotNullParameter(locale, "<set-?>");
        this.locale = locale;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }
}
