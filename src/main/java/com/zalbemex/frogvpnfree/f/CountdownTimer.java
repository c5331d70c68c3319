/*
 * Adapts the platform CountDownTimer to a single TickListener. It forwards each interval's
 * remaining milliseconds and then a final 0 when time runs out, so the listener sees one stream of
 * values ending at zero; stop cancels any further ticks.
 */
package com.zalbemex.frogvpnfree.f;

import android.os.CountDownTimer;

import kotlin.jvm.internal.Intrinsics;

public final class CountdownTimer extends CountDownTimer {
    private final TickListener listener;

    public CountdownTimer(long millisInFuture, long countDownInterval, TickListener listener) {
        super(millisInFuture, countDownInterval);
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    public final void stop() {
        cancel();
    }

    @Override
    public void onFinish() {
        listener.onTick2(0);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick2(millisUntilFinished);
    }

    public interface TickListener {
        void onTick2(long ms);
    }
}
