package com.zalbemex.frogvpnfree.f;

/**
 * The server setting: the address of the app's server, given by the system property
 * "frogvpn.server" (for example "http://127.0.0.1:8080/"). Unset, each caller keeps the address it
 * names.
 */
public final class ServerSetting {
    public static final String PROPERTY = "frogvpn.server";

    private ServerSetting() {
    }

    public static String url(String fixedAddress) {
        return System.getProperty(PROPERTY, fixedAddress);
    }
}
