package com.zalbemex.frogvpnfree.data.model;

/**
 * SettingsStore treats 0 as disabled, 2 as full, and any other non-zero value as enabled.
 */
public final class AdStatus {
    private int inter;
    private int native_;

    public final int getInter() {
        return this.inter;
    }

    public final int getNative() {
        return this.native_;
    }

    public final void setInter(int inter) {
        this.inter = inter;
    }

    public final void setNative(int native_) {
        this.native_ = native_;
    }
}
