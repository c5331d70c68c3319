package com.zalbemex.frogvpnfree;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * State is kept in static fields, so every instance and the companion share one process-wide view.
 */
public final class AppObserver implements LifecycleObserver {
    public static final Companion Companion = new Companion(null);

    /**
     * Starts true, so the app reads as backgrounded until the first ON_START arrives.
     */
    private static boolean inBackground = true;

    private static boolean wasBackgrounded;

    /**
     * Milliseconds since the epoch of the latest ON_STOP; stays 0 until one happens.
     */
    private static long backgroundedAt;

    /**
     * While false, a return from the background opens no screen.
     */
    private static boolean enabled;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isInBackground() {
            return AppObserver.isInBackground();
        }

        public final boolean isWasBackgrounded() {
            return AppObserver.isWasBackgrounded();
        }

        public final long getBackgroundedAt() {
            return AppObserver.getBackgroundedAt();
        }

        public final void setWasBackgrounded(boolean z) {
            AppObserver.setWasBackgrounded(z);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onBackground() {
        inBackground = true;
        backgroundedAt = System.currentTimeMillis();
        // Only setWasBackgrounded clears this; ON_START leaves it set.
        wasBackgrounded = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onForeground() {
        inBackground = false;
    }

    /**
     * Follows the whole process's start and stop, and enables the return-from-background screen.
     */
    public static final void register() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppObserver());
        enabled = true;
    }

    public static final void setEnabled(boolean enabled) {
        AppObserver.enabled = enabled;
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final void setWasBackgrounded(boolean z) {
        wasBackgrounded = z;
    }

    public static final boolean isWasBackgrounded() {
        return wasBackgrounded;
    }

    public static final boolean isInBackground() {
        return inBackground;
    }

    public static final long getBackgroundedAt() {
        return backgroundedAt;
    }
}
