/*
 * Stand-in for Firebase Remote Config (not served): the values live in remote_config.properties
 * (stubs/config, on the class path). fetchAndActivate completes later on the main looper and fails
 * when a test calls setFetchFails(true).
 */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static boolean fetchFails;
    private final Properties activated = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: makes later fetches fail (for a test's own use). */
    public static void setFetchFails(boolean fails) {
        fetchFails = fails;
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fetchFails) {
                result.setException(new IOException("Remote Config fetch failed"));
                return;
            }
            try (InputStream in = FirebaseRemoteConfig.class.getClassLoader().getResourceAsStream("remote_config.properties")) {
                activated.load(in);
                result.setResult(true);
            } catch (IOException | NullPointerException e) {
                result.setException(new IOException("Remote Config values unreadable", e));
            }
        });
        return result.getTask();
    }

    public String getString(String key) {
        return activated.getProperty(key, "");
    }

    /** 0 when the value is missing or not a number, as in Remote Config. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
