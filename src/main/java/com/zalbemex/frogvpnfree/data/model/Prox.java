package com.zalbemex.frogvpnfree.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The stored default "{}" yields a proxy with empty strings and port 0.
 */
public final class Prox {
    @SerializedName("address")
    private final String ipProx;
    @SerializedName("password")
    private final String passProx;
    /**
     * The port is not final and not set in the constructor, so it stays 0 unless the JSON supplies
     * one.
     */
    @SerializedName("port")
    private int portProx;
    @SerializedName("username")
    private final String loginProx;

    private final String id;

    // Assigned here rather than inline so the final fields are not compile-time
    // constants and the values set by deserialization are returned by the getters.
    public Prox() {
        ipProx = "";
        loginProx = "";
        passProx = "";
        id = "";
    }

    public final String getId() {
        return this.id;
    }

    public final String getIpProx() {
        return this.ipProx;
    }

    public final String getLoginProx() {
        return this.loginProx;
    }

    public final String getPassProx() {
        return this.passProx;
    }

    public final int getPortProx() {
        return this.portProx;
    }
}
