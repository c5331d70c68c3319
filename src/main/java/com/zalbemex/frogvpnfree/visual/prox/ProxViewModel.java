/*
 * Loads an encrypted proxy description and publishes it as a Prox plus a Status. loadProxy posts
 * LOADING, then makes sure a decryption secret exists, fetching "secret_key" from Firebase Remote
 * Config when the stored one is empty. requestProxy then asks ProxyApi for the saved country's
 * locale, AES-decrypts the body with that secret and parses it as JSON with Gson. setSettings must
 * be called before loadProxy, or checkNotNull throws. Any failure along the way posts a null Prox
 * and ERROR.
 */
package com.zalbemex.frogvpnfree.visual.prox;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.remoteconfig.ktx.RemoteConfigKt;
import com.zalbemex.frogvpnfree.network.ProxyApi;
import com.zalbemex.frogvpnfree.servers.SettingsStore;
import com.zalbemex.frogvpnfree.data.model.Prox;
import com.zalbemex.frogvpnfree.data.model.Status;
import com.zalbemex.frogvpnfree.f.AesDecryptor;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.jvm.internal.Intrinsics;

public final class ProxViewModel extends ViewModel {
    /**
     * When this is null, requestProxy returns without posting anything, so status stays at
     * LOADING.
     */
    private ProxyApi api;
    private SettingsStore settings;
    private final MutableLiveData<Status> status = new MutableLiveData<>();
    private final MutableLiveData<Prox> prox = new MutableLiveData<>();

    /**
     * Static bridge that lets the remote-config listener continue into the private requestProxy
     * once the secret is stored.
     */
    public static final void access$onSecretFetched(ProxViewModel proxViewModel) {
        proxViewModel.requestProxy();
    }

    private final void requestProxy() {
        Call<ResponseBody> fetchProxy;
        ProxyApi proxApi = this.api;
        if (proxApi == null) {
            return;
        }
        SettingsStore settingsStore = this.settings;
        Intrinsics.checkNotNull(settingsStore);
        fetchProxy = proxApi.fetchProxy("", settingsStore.getCountry().getLocale());
        if (fetchProxy == null) {
            return;
        }
        fetchProxy.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                ProxViewModel.this.getProx().postValue(null);
                ProxViewModel.this.getStatus().postValue(Status.ERROR);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                // Reading the body, decrypting and parsing all sit inside this try. Any Throwable
                // among them, including a bad key or malformed JSON, ends as a null Prox and
                // ERROR.
                try {
                    ResponseBody body = response.body();
                    String encrypted = body != null ? body.string() : null;
                    SettingsStore settings = ProxViewModel.this.getSettings();
                    Intrinsics.checkNotNull(settings);
                    // Uses the secret stored in settings, which loadProxy made sure was filled
                    // before this request.
                    String decrypt = new AesDecryptor().decrypt(encrypted, settings.getSecret());
                    ProxViewModel.this.getProx().postValue(new Gson().fromJson(decrypt, Prox.class));
                    ProxViewModel.this.getStatus().postValue(Status.LOADED);
                    SettingsStore settings2 = ProxViewModel.this.getSettings();
                    // With zero seconds remaining, TIME_OVER follows LOADED. Both go through
                    // postValue, so if they land before the main thread dispatches, observers may
                    // see only TIME_OVER.
                    if (settings2 != null && settings2.getAmountSeconds() == 0) {
                        ProxViewModel.this.getStatus().postValue(Status.TIME_OVER);
                    }
                } catch (Throwable unused) {
                    ProxViewModel.this.getProx().postValue(null);
                    ProxViewModel.this.getStatus().postValue(Status.ERROR);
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

    public final MutableLiveData<Prox> getProx() {
        return this.prox;
    }

    public final MutableLiveData<Status> getStatus() {
        return this.status;
    }

    public final void loadProxy() {
        // LOADING is posted first, so observers see it on both paths, including while the
        // remote-config fetch is still pending.
        this.status.postValue(Status.LOADING);
        SettingsStore settingsStore = this.settings;
        Intrinsics.checkNotNull(settingsStore);
        // An empty secret means none has been fetched yet. A non-empty one skips Remote Config and
        // requests the proxy directly.
        if (settingsStore.getSecret().length() == 0) {
            // Fetch the decryption key from remote config before requesting the proxy.
            Task<Boolean> fetchTask = RemoteConfigKt.getRemoteConfig(Firebase.INSTANCE).fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public final void onComplete(Task<Boolean> task) {
                    Intrinsics.checkNotNullParameter(task, "task");
                    if (task.isSuccessful()) {
                        SettingsStore settings = ProxViewModel.this.getSettings();
                        Intrinsics.checkNotNull(settings);
                        String secretKey = RemoteConfigKt.getRemoteConfig(Firebase.INSTANCE).getString("secret_key");
                        Intrinsics.checkNotNullExpressionValue(secretKey, "Firebase.remoteConfig.getString(\"secret_key\")");
                        // Saving the fetched key in settings lets later loadProxy calls take the
                        // direct path.
                        settings.setSecret(secretKey);
                        ProxViewModel.access$onSecretFetched(ProxViewModel.this);
                        return;
                    }
                    // A task that completed without success is reported the same way as a network
                    // failure.
                    ProxViewModel.this.getProx().postValue(null);
                    ProxViewModel.this.getStatus().postValue(Status.ERROR);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    ProxViewModel.this.getProx().postValue(null);
                    ProxViewModel.this.getStatus().postValue(Status.ERROR);
                }
            });
            Intrinsics.checkNotNullExpressionValue(fetchTask, "Firebase.remoteConfig.fe\u2026.ERROR)\n                }");
            return;
        }
        requestProxy();
    }

    public final void setApi(ProxyApi proxApi) {
        this.api = proxApi;
    }

    public final void setSettings(SettingsStore settingsStore) {
        this.settings = settingsStore;
    }
}
