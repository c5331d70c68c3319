package com.zalbemex.frogvpnfree.data.model;

import e.d.d.v.c_2;

import java.io.Serializable;

import kotlin.x.d.i;

/**
 * Serializable so it can travel in Intent extras. Link and name start empty, so a new object never
 * holds null.
 */
public final class Cot implements Serializable {
    @c_2("link")
    private String link = "";
    /**
     * The JSON key nameCategory differs from the field name. Renaming the key breaks parsing.
     */
    @c_2("nameCategory")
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
        i.e(link, "<set-?>");
        this.link = link;
    }

    public final void setName(String name) {
        i.e(name, "<set-?>");
        this.name = name;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
