package com.zalbemex.frogvpnfree.feed;

import d.p.f_2;

import kotlin.x.d.i;

/**
 * Holds the params and callback of the last failed q so retry() can replay it. Neither value may
 * be null.
 */
public final class PendingLoad {
    private final f_2.e_2<Integer> params;
    private final f_2.c_2<Integer, Object> callback;

    public PendingLoad(f_2.e_2<Integer> params, f_2.c_2<Integer, Object> callback) {
        i.e(params, "params");
        i.e(callback, "callback");
        this.params = params;
        this.callback = callback;
    }

    public final f_2.c_2<Integer, Object> getCallback() {
        return this.callback;
    }

    public final f_2.e_2<Integer> getParams() {
        return this.params;
    }
}
