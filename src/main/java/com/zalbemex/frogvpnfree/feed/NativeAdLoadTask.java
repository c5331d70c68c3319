/*
 * Captures everything needed to finish one page load: the source, the sliced items, the page index
 * and whichever paging callback applies. When run (the data source posts it to the main thread),
 * it requests a native ad through AdHelper using the settings store's context. NativeAdCallback
 * reads these fields back to publish the page.
 */
package com.zalbemex.frogvpnfree.feed;

import com.zalbemex.frogvpnfree.f.ads.AdHelper;

import androidx.paging.PageKeyedDataSource;

import java.util.ArrayList;

/*
* loading task
* */
final class NativeAdLoadTask implements Runnable {
    final WollPageDataSource source;
    final ArrayList list;
    final int pageIndex;
    /**
     * Set for loadAfter pages and null for the initial page; resultCallback is the reverse of
     * this.
     */
    final PageKeyedDataSource.LoadCallback callback;
    final PageKeyedDataSource.LoadInitialCallback resultCallback;

    NativeAdLoadTask(
            WollPageDataSource source,
            ArrayList list,
            int pageIndex,
            PageKeyedDataSource.LoadCallback callback,
            PageKeyedDataSource.LoadInitialCallback resultCallback
    ) {
        this.source = source;
        this.list = list;
        this.pageIndex = pageIndex;
        this.callback = callback;
        this.resultCallback = resultCallback;
    }

    @Override
    public final void run() {
        new AdHelper(false).initNative(WollPageDataSource.getKeyRepository(source).getContext(), new NativeAdCallback(this));
    }
};
