package com.zalbemex.frogvpnfree.feed;

import com.zalbemex.frogvpnfree.f.ads.AdHelper;

import d.p.f_2;

import java.util.ArrayList;

/*
* loading task
* */
final class NativeAdLoadTask implements Runnable {
    final WollPageDataSource source;
    final ArrayList list;
    final int pageIndex;
    final f_2.a callback;
    final f_2.c_2 resultCallback;

    NativeAdLoadTask(
            WollPageDataSource source,
            ArrayList list,
            int pageIndex,
            f_2.a callback,
            f_2.c_2 resultCallback
    ) {
        this.source = source;
        this.list = list;
        this.pageIndex = pageIndex;
        this.callback = callback;
        this.resultCallback = resultCallback;
    }

    /**
     * Runs on the main looper. It carries the page and both callbacks through the ad request so
     * NativeAdCallback can publish them unchanged. A new AdHelper is made for each page.
     */
    @Override
    public final void run() {
        new AdHelper(false, 1, null).initNative(WollPageDataSource.getKeyRepository(source).getContext(), new NativeAdCallback(this));
    }
};
