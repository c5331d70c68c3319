package com.zalbemex.frogvpnfree.visual.prox;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.remoteconfig.ktx.RemoteConfigKt;
import com.zalbemex.frogvpnfree.backend.network.ProxApi;
import com.zalbemex.frogvpnfree.servers.SettingsStore;
import com.zalbemex.frogvpnfree.data.model.Prox;
import com.zalbemex.frogvpnfree.data.model.Status;
import com.zalbemex.frogvpnfree.f.AesDecryptor;

import e.d.d.e_2;

import f.g0;

import h.d_2;

import kotlin.x.d.i;

/**
 * Loads the proxy entry. It takes the decryption secret from remote config when none is stored,
 * then requests the proxy, decrypts it and reports progress through status.
 */
public final class ProxViewModel extends ViewModel {
    private ProxApi api;
    private SettingsStore settings;
    private final r<Status> status = new r<>();
    private final r<Prox> prox = new r<>();

    /**
     * Lets the remote-config callback start the proxy request.
     */
    public static final void access$onSecretFetched(ProxViewModel proxViewModel) {
        proxViewModel.requestProxy();
    }

    /**
     * Returns quietly if no api is set. Settings must already be set.
     */
    private final void requestProxy() {
        h.b<g0> fetchProxy;
        ProxApi proxApi = this.api;
        if (proxApi == null) {
            return;
        }
        SettingsStore settingsStore = this.settings;
        i.c(settingsStore);
        fetchProxy = proxApi.fetchProxy("", settingsStore.getLanguage().getLocale());
        if (fetchProxy == null) {
            return;
        }
        // Each outcome ends either with prox cleared and ERROR, or with prox set and LOADED.
        // TIME_OVER may follow LOADED.
        fetchProxy.M(new d_2<g0>() {
            @Override
            public void a(h.b<g0> call, Throwable t) {
                i.e(call, "call");
                i.e(t, "t");
                ProxViewModel.this.getProx().k(null);
                ProxViewModel.this.getStatus().k(Status.ERROR);
            }

            @Override
            public void b(h.b<g0> call, h.r<g0> response) {
                i.e(call, "call");
                i.e(response, "response");
                // A failure while reading, decrypting or parsing the body is reported the same way
                // as a network failure.
                try {
                    g0 body = response.a();
                    String encrypted = body != null ? body.i() : null;
                    SettingsStore settings = ProxViewModel.this.getSettings();
                    i.c(settings);
                    String decrypt = new AesDecryptor().decrypt(encrypted, settings.getSecret());
                    ProxViewModel.this.getProx().k(new e_2().i(decrypt, Prox.class));
                    ProxViewModel.this.getStatus().k(Status.LOADED);
                    SettingsStore settings2 = ProxViewModel.this.getSettings();
                    // LOADED is always posted first. When no seconds remain, TIME_OVER then
                    // replaces it.
                    if (settings2 != null && settings2.getAmountSeconds() == 0) {
                        ProxViewModel.this.getStatus().k(Status.TIME_OVER);
                    }
                } catch (Throwable unused) {
                    ProxViewModel.this.getProx().k(null);
                    ProxViewModel.this.getStatus().k(Status.ERROR);
                }
            }
        });
    }

    @Override
    protected void onCleared() {
    }

    public final SettingsStore getSettings() {
        return this.settings;
    }

    public final r<Prox> getProx() {
        return this.prox;
    }

    public final r<Status> getStatus() {
        return this.status;
    }

    /**
     * Settings must be set before this call. Status becomes LOADING before any fetch starts.
     */
    public final void loadProxy() {
        this.status.k(Status.LOADING);
        SettingsStore settingsStore = this.settings;
        i.c(settingsStore);
        // An empty stored secret triggers a remote-config fetch first. Otherwise the stored secret
        // is used directly.
        if (settingsStore.getSecret().length() == 0) {
            // Fetch the decryption key from remote config before requesting the proxy.
            e.d.b.d.e.i<Boolean> fetchTask = RemoteConfigKt.getRemoteConfig(Firebase.INSTANCE).d().c(new e.d.b.d.e.d_2<Boolean>() {
                @Override
                public final void a(e.d.b.d.e.i<Boolean> task) {
                    i.e(task, "task");
                    if (task.o()) {
                        SettingsStore settings = ProxViewModel.this.getSettings();
                        i.c(settings);
                        String secretKey = RemoteConfigKt.getRemoteConfig(Firebase.INSTANCE).h("secret_key");
                        i.d(secretKey, "Firebase.remoteConfig.getString(\"secret_key\")");
                        // The secret is stored before the request, so the response decrypts with
                        // it and later loads skip the fetch.
                        settings.setSecret(secretKey);
                        ProxViewModel.access$onSecretFetched(ProxViewModel.this);
                        return;
                    }
                    // An unsuccessful task and a failure callback both end in ERROR with prox
                    // cleared.
                    ProxViewModel.this.getProx().k(null);
                    ProxViewModel.this.getStatus().k(Status.ERROR);
                }
            }).e(new e.d.b.d.e.e_2() {
                @Override
                public final void c(Exception it) {
                    i.e(it, "it");
                    ProxViewModel.this.getProx().k(null);
                    ProxViewModel.this.getStatus().k(Status.ERROR);
                }
            });
            i.d(fetchTask, "Firebase.remoteConfig.fe\u2026.ERROR)\n                }");
            return;
        }
        requestProxy();
    }

    public final void setApi(ProxApi proxApi) {
        this.api = proxApi;
    }

    public final void setSettings(SettingsStore settingsStore) {
        this.settings = settingsStore;
    }
}
