package com.zalbemex.frogvpnfree.data.model;

import e.d.d.v.c_2;

/**
 * The stored default "{}" yields a proxy with empty strings and port 0.
 */
public final class Prox {
    @c_2("address")
    private final String ipProx;
    @c_2("password")
    private final String passProx;
    /**
     * The port is not final and not set in the constructor, so it stays 0 unless the JSON supplies
     * one.
     */
    @c_2("port")
    private int portProx;
    @c_2("username")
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
