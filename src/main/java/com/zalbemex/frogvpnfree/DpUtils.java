package com.zalbemex.frogvpnfree;

import android.content.res.Resources;

import kotlin.jvm.internal.Intrinsics;

public final class DpUtils {
    public static final int dpToPx(int dp) {
        Resources system = Resources.getSystem();
        Intrinsics.checkNotNullExpressionValue(system, "Resources.getSystem()");
        // Uses the system density and truncates, e.g. 3 dp at density 1.5 gives 4.
        return (int) (((float) dp) * system.getDisplayMetrics().density);
    }
}
