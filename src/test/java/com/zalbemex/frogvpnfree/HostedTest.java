/*
 * Base for the app tests. One BackendServer serves each test class: it starts before the first
 * test and stops after the last. Each test gets a new AppHost, closed afterwards so no screen
 * outlives it, and its App settings store is exposed as settings for the tests to write into.
 */
package com.zalbemex.frogvpnfree;

import com.zalbemex.frogvpnfree.data.model.AdStatus;
import com.zalbemex.frogvpnfree.servers.SettingsStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Each test runs the app in a new host, against the backend replacement started for its class. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    protected static BackendServer server;
    protected AppHost host;
    protected SettingsStore settings;

    @BeforeClass
    public static void startBackend() throws Exception {
        // backend() also points the server-setting property at this server, so it must run before
        // any App is created.
        server = AppHost.backend();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void startHost() {
        host = new AppHost();
        settings = ((App) host.app).keyStorage;
    }

    @After
    public void closeHost() {
        host.close();
    }

    /**
     * Writes interstitial and native ad levels into the settings store, as the splash would after
     * a fetch.
     */
    protected void storeAds(int inter, int nativeLevel) {
        AdStatus status = new AdStatus();
        status.setInter(inter);
        status.setNative(nativeLevel);
        settings.setAdStatus(status);
    }
}
