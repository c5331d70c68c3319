/*
 * Holds the params and callback of an initial load that failed, so that WollPageDataSource.retry
 * can replay loadInitial with them later.
 */
package com.zalbemex.frogvpnfree.feed;

import androidx.paging.PageKeyedDataSource;

import kotlin.jvm.internal.Intrinsics;

public final class PendingLoad {
    private final PageKeyedDataSource.LoadInitialParams<Integer> params;
    private final PageKeyedDataSource.LoadInitialCallback<Integer, Object> callback;

    public PendingLoad(PageKeyedDataSource.LoadInitialParams<Integer> params, PageKeyedDataSource.LoadInitialCallback<Integer, Object> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.params = params;
        this.callback = callback;
    }

    public final PageKeyedDataSource.LoadInitialCallback<Integer, Object> getCallback() {
        return this.callback;
    }

    public final PageKeyedDataSource.LoadInitialParams<Integer> getParams() {
        return this.params;
    }
}
