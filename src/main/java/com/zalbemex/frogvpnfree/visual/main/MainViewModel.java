/*
 * Holds one observable integer counter, set to 0 when the view model is constructed, which callers
 * read and change through getCounter.
 */
package com.zalbemex.frogvpnfree.visual.main;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class MainViewModel extends ViewModel {
    private MutableLiveData<Integer> counter;

    public MainViewModel() {
        MutableLiveData<Integer> liveData = new MutableLiveData<>();
        liveData.setValue(0);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        this.counter = liveData;
    }

    public final MutableLiveData<Integer> getCounter() {
        return this.counter;
    }
}
