package com.zalbemex.frogvpnfree.network;

/**
 * The success value is untyped and the failure carries no error detail.
 */
public interface Callback {
    void onSuccess(Object obj);

    void onFailure();
}
