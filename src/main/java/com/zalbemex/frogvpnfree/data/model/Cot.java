package com.zalbemex.frogvpnfree.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Serializable so it can travel in Intent extras. Link and name start empty, so a new object never
 * holds null.
 */
public final class Cot implements Serializable {
    @SerializedName("link")
    private String link = "";
    /**
     * The JSON key nameCategory differs from the field name. Renaming the key breaks parsing.
     */
    @SerializedName("nameCategory")
    private String name = "";
    private int position;

    public final String getLink() {
        return this.link;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setLink(String link) {
        Intrinsics.checkNotNullParameter(link, "<set-?>");
        this.link = link;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
