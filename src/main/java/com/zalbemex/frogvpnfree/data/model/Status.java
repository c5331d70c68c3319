package com.zalbemex.frogvpnfree.data.model;

/**
 * Declaration order fixes ordinal(), so add new values at the end.
 */
public enum Status {
    NOT_INIT,
    LOADING,
    ERROR,
    LOADED,
    TIME_OVER,
    SERVICE_LAUNCHED,
    SUCCESS,
    LOADED_ALL
}
