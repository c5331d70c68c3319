package com.zalbemex.frogvpnfree.visual.main;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

public final class MainViewModel extends ViewModel {
    private r<Integer> counter;

    /**
     * The counter starts at 0 before getCounter can hand it out.
     */
    public MainViewModel() {
        r<Integer> liveData = new r<>();
        liveData.m(0);
        kotlin.r unit = kotlin.r.a;
        this.counter = liveData;
    }

    public final r<Integer> getCounter() {
        return this.counter;
    }
}
