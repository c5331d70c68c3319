package com.zalbemex.frogvpnfree.servers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zalbemex.frogvpnfree.R;
import com.zalbemex.frogvpnfree.data.model.AdStatus;
import com.zalbemex.frogvpnfree.data.model.Country;
import com.zalbemex.frogvpnfree.data.model.Prox;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import kotlin.jvm.internal.Intrinsics;

/**
 * Object values are stored as JSON strings through the gson field; the secret is kept outside
 * these preferences.
 */
public final class SettingsStore {

    private final SharedPreferences prefs;

    private Gson gson;

    private final Context context;

    public SettingsStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.gson = new Gson();
    }

    public final AdStatus getAdStatus() {
        // A missing key parses "{}", so inter and native come back as 0, which counts as disabled.
        String string = this.prefs.getString("ad_status", "{}");
        Object result = this.gson.fromJson(string, AdStatus.class);
        Intrinsics.checkNotNullExpressionValue(result, "gson.fromJson(json, AdStatus::class.java)");
        return (AdStatus) result;
    }

    public final int getAmountSeconds() {
        // One hour when never set.
        return this.prefs.getInt("amount_seconds", 3600);
    }

    public final Context getContext() {
        return this.context;
    }

    public final int getCountSetImages() {
        return this.prefs.getInt("count_set_images", 0);
    }

    public final Country getCountry() {
        String string = this.prefs.getString("country", "{}");
        Country country = (Country) this.gson.fromJson(string, Country.class);
        // A stored or default "{}" has an empty title, so the first countries_array entry is used
        // instead. That title is not saved back.
        if (country.getTitle().length() == 0) {
            String str = this.context.getResources().getStringArray(R.array.countries_array)[0];
            Intrinsics.checkNotNullExpressionValue(str, "context.resources.getStr…array.countries_array)[0]");
            country.setTitle(str);
        }
        Intrinsics.checkNotNullExpressionValue(country, "country");
        return country;
    }

    public final int getInter() {
        return getAdStatus().getInter();
    }

    public final String getLive() {
        String string = this.prefs.getString("live", "");
        Intrinsics.checkNotNull(string);
        return string;
    }

    public final int getNative() {
        return getAdStatus().getNative();
    }

    public final Prox getProx() {
        String string = this.prefs.getString("prox", "{}");
        Object result = this.gson.fromJson(string, Prox.class);
        Intrinsics.checkNotNullExpressionValue(result, "gson.fromJson(json, Prox::class.java)");
        return (Prox) result;
    }

    public final String getSecret() {
        // The secret is held in Hawk, not in prefs, so clearing the preferences leaves it in place.
        Object secret = Hawk.get("secret", "");
        Intrinsics.checkNotNullExpressionValue(secret, "Hawk.get(KEY_SECRET, \"\")");
        return (String) secret;
    }

    /**
     * Level 2 is full; any non-zero level counts as enabled.
     */
    public final boolean isInterFull() {
        return getInter() == 2;
    }

    public final boolean isInterEnabled() {
        return getInter() != 0;
    }

    public final boolean isNativeFull() {
        return getNative() == 2;
    }

    public final boolean isNativeEnabled() {
        return getNative() != 0;
    }

    public final boolean isEstimate() {
        // Defaults to true until set.
        return this.prefs.getBoolean("estimate", true);
    }

    public final void setAdStatus(AdStatus adStatus) {
        Intrinsics.checkNotNullParameter(adStatus, "value");
        String json = this.gson.toJson(adStatus);
        // apply() writes to disk in the background; reads in this process see the new value
        // immediately.
        this.prefs.edit().putString("ad_status", json).apply();
    }

    public final void setAmountSeconds(int seconds) {
        this.prefs.edit().putInt("amount_seconds", seconds).apply();
    }

    public final void setCountSetImages(int count) {
        this.prefs.edit().putInt("count_set_images", count).apply();
    }

    public final void setCountry(Country country) {
        Intrinsics.checkNotNullParameter(country, "value");
        String json = this.gson.toJson(country);
        this.prefs.edit().putString("country", json).apply();
    }

    public final void setLive(String str) {
        Intrinsics.checkNotNullParameter(str, "value");
        this.prefs.edit().putString("live", str).apply();
    }

    public final void setProx(Prox prox) {
        Intrinsics.checkNotNullParameter(prox, "value");
        String json = this.gson.toJson(prox);
        this.prefs.edit().putString("prox", json).apply();
    }

    public final void setSecret(String str) {
        Intrinsics.checkNotNullParameter(str, "value");
        Hawk.put("secret", str);
    }

    public final void setEstimate(boolean z) {
        this.prefs.edit().putBoolean("estimate", z).apply();
    }
}
