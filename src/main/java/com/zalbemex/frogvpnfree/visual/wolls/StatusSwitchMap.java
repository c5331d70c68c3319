/*
 * Gives each listed Status constant a small case number, indexed by the constant's ordinal, for
 * use in switches over Status.
 */
package com.zalbemex.frogvpnfree.visual.wolls;

import com.zalbemex.frogvpnfree.data.model.Status;

// Maps each Status constant to its case index in status switches.
public final class StatusSwitchMap {
    /**
     * Sized to the number of Status constants. Constants not assigned below, such as TIME_OVER and
     * LOADED_ALL, keep the default 0, which matches no case.
     */
    public static final int[] $SwitchMap$com$zalbemex$frogvpnfree$data$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$zalbemex$frogvpnfree$data$model$Status[Status.LOADED.ordinal()] = 1;
        $SwitchMap$com$zalbemex$frogvpnfree$data$model$Status[Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$zalbemex$frogvpnfree$data$model$Status[Status.LOADING.ordinal()] = 3;
    }
}
