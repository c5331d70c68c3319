/*
 * Pages a list of Woll entries for the paging library. loadInitial downloads the whole list from
 * the repository, groups it into pairs and serves page 0. loadAfter serves later pages from the
 * same in-memory pairs, so only the initial load goes through the repository. Each page holds up
 * to four pairs, and when native ads are enabled a full page waits for an ad so that one can be
 * inserted. Progress is reported through initialLoadStatus and pageStatus.
 */
package com.zalbemex.frogvpnfree.feed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.zalbemex.frogvpnfree.data.model.Status;
import com.zalbemex.frogvpnfree.data.model.Woll;
import com.zalbemex.frogvpnfree.network.Callback;
import com.zalbemex.frogvpnfree.servers.ServerRepository;
import com.zalbemex.frogvpnfree.servers.SettingsStore;

import androidx.paging.PageKeyedDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class WollPageDataSource extends PageKeyedDataSource<Integer, Object> {
    private static final String TAG = "b";

    private final SettingsStore keyRepository;
    private final ExecutorService executor;
    private final ServerRepository dataRepository;
    private String url;

    private final MutableLiveData<Status> initialLoadStatus;
    private final MutableLiveData<Status> pageStatus;

    /**
     * Set only when loadInitial fails, and cleared as soon as any page is sliced, so retry does
     * nothing after a success.
     */
    private PendingLoad pendingLoad;
    /**
     * Pairs built by the last successful loadInitial; every page is a slice of this list.
     */
    private final ArrayList<Object> items;
    private final Handler mainHandler;

    /**
     * Set by markInvalid, and read only when a native ad arrives, to decide whether the ad is
     * dropped.
     */
    private boolean invalid;

    public WollPageDataSource(SettingsStore keyStorage, ExecutorService executor, ServerRepository dataRepository, String url) {
        Intrinsics.checkNotNullParameter(keyStorage, "keyStorage");
        Intrinsics.checkNotNullParameter(executor, "executor");
        Intrinsics.checkNotNullParameter(dataRepository, "dataRepository");
        Intrinsics.checkNotNullParameter(url, "url");
        this.keyRepository = keyStorage;
        this.executor = executor;
        this.dataRepository = dataRepository;
        this.url = url;
        initialLoadStatus = new MutableLiveData<Status>();
        pageStatus = new MutableLiveData<Status>();
        items = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final MutableLiveData<Status> getPageStatus() {
        return pageStatus;
    }

    public final MutableLiveData<Status> getInitialLoadStatus() {
        return initialLoadStatus;
    }

    public final void markInvalid() {
        invalid = true;
    }

    /**
     * Replays the failed initial load on the executor. With nothing pending, for example after a
     * success, the call does nothing.
     */
    public final void retry() {
        if (pendingLoad != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    WollPageDataSource wollPageDataSource = WollPageDataSource.this;
                    Intrinsics.checkNotNull(pendingLoad);
                    LoadInitialParams<Integer> params = pendingLoad.getParams();
                    Intrinsics.checkNotNull(pendingLoad);
                    wollPageDataSource.loadInitial(params, pendingLoad.getCallback());
                }
            });
        }
    }

    @Override
    public void loadAfter(LoadParams<Integer> params, LoadCallback<Integer, Object> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Later pages are served from memory; the key is the page index returned with the previous
        // result.
        initialLoadStatus.postValue(Status.LOADING);
        //noinspection ConstantConditions
        loadPage(params.key, callback, null);
    }

    @Override
    public void loadBefore(LoadParams<Integer> params, LoadCallback<Integer, Object> callback) {
        // Only forward paging is supported: this callback is never invoked, so no page is ever
        // loaded before page 0.
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
    }

    @Override
    public void loadInitial(final LoadInitialParams<Integer> params, final LoadInitialCallback<Integer, Object> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Both statuses switch to LOADING; postValue lets these updates be made from the executor
        // thread.
        pageStatus.postValue(Status.LOADING);
        initialLoadStatus.postValue(Status.LOADING);
        dataRepository.loadWolls(url, new Callback() {
            @Override
            public void onSuccess(Object any) {
                Intrinsics.checkNotNullParameter(any, "any");

                // The list is replaced, not appended to, so a retry or a repeated initial load
                // starts from the fresh data.
                items.clear();
                List<Woll> serverList = (List<Woll>) any;
                Woll left = null;
                Woll right = null;
                // group the wolls into pairs; an odd last one is paired with null
                for (int i = 0; i < serverList.size(); i++) {
                    Woll woll = serverList.get(i);
                    if (left == null)
                        left = woll;
                    else
                        right = woll;
                    // A pair closes when both slots are filled or at the last entry. Five wolls
                    // give (w0,w1), (w2,w3) and (w4,null), which is three items.
                    if (right != null || i == serverList.size() - 1) {
                        items.add(new Pair(left, right));
                        left = null;
                        right = null;
                    }
                }

                // Page 0 is delivered through the initial callback, and the adjacent callback is
                // null.
                loadPage(0, null, callback);
            }

            @Override
            public void onFailure() {
                // Keeping the params and callback lets retry reissue this exact load.
                pendingLoad = new PendingLoad(params, callback);
                pageStatus.postValue(Status.ERROR);
                initialLoadStatus.postValue(Status.ERROR);
            }
        });
    }

    private void loadPage(final int pageIndex, final LoadCallback<Integer, Object> adjacentCallback, final LoadInitialCallback<Integer, Object> callback) {
        // Reaching any page load means the initial fetch succeeded, so nothing is left to retry.
        pendingLoad = null;
        ArrayList<Object> pageList = sliceItems(pageIndex);
        int PAGE_SIZE = 4;
        // Only a full page of four pairs waits for an ad. A shorter final page is published at
        // once without one, and the ad request is posted to the main thread.
        if (keyRepository.isNativeEnabled() && pageList.size() == PAGE_SIZE) {
            mainHandler.post(new NativeAdLoadTask(WollPageDataSource.this, pageList, pageIndex, adjacentCallback, callback));
        } else {
            dispatchResult(null, pageList, pageIndex, adjacentCallback, callback);
            pageStatus.postValue(Status.LOADED);
        }
    }

    private ArrayList<Object> sliceItems(int pageIndex) {
        int PAGE_SIZE = 4;
        int fromIndex = pageIndex * PAGE_SIZE;
        // toIndex is exclusive, so a page spans four items: with 6 items, page 1 covers indexes 4
        // and 5.
        int toIndex = fromIndex + 5 - 1;

        ArrayList<Object> pageList = new ArrayList<>();
        try {
            // subList throws when fromIndex is past the list size; for example, page 2 of 6 items
            // starts at 8. The exception is swallowed, and the empty list marks the end of the
            // data.
            pageList.addAll(items.subList(fromIndex, Math.min(toIndex, items.size())));
        } catch (Exception ignored) {
        }
        return pageList;
    }

    private void dispatchResult(final com.google.android.gms.ads.nativead.NativeAd nativeAd, final ArrayList<Object> pageList, final int pageIndex, final LoadCallback<Integer, Object> adjacentCallback, final LoadInitialCallback<Integer, Object> callback) {
        pendingLoad = null;
        // An empty page ends paging: LOADED_ALL is posted and no callback is invoked.
        if (pageList.isEmpty()) {
            initialLoadStatus.postValue(Status.LOADED);
            pageStatus.postValue(Status.LOADED_ALL);
        } else {
            // Keys are page indexes, so the next key after n is n + 1. The ad value is inserted
            // even when it is null, so every non-empty page gains one element: four pairs give
            // five with the ad at index 2, and two pairs give three with the ad last.
            int nextAdjacentPageKey = pageIndex + 1;
            // the ad goes third on larger pages, otherwise at the end
            if (pageList.size() > 3)
                pageList.add(2, nativeAd);
            else
                pageList.add(nativeAd);

            // In the shown callers exactly one of the two callbacks is non-null, depending on
            // whether this is a later page or the initial one.
            if (adjacentCallback != null)
                adjacentCallback.onResult(pageList, nextAdjacentPageKey);

            // The initial page passes no previous key, so paging never asks to load before it.
            if (callback != null)
                callback.onResult(pageList, null, nextAdjacentPageKey);

            initialLoadStatus.postValue(Status.LOADED);
        }
        Log.e(TAG, "callback.onResult");
    }

    /**
     * These static bridges let NativeAdCallback and NativeAdLoadTask reach the private state and
     * methods of a source.
     */
    public static final void publishPage(WollPageDataSource source, com.google.android.gms.ads.nativead.NativeAd nativeAd, ArrayList list, int pageIndex, LoadCallback adjacentCallback, LoadInitialCallback callback) {
        source.dispatchResult(nativeAd, list, pageIndex, adjacentCallback, callback);
    }

    public static final SettingsStore getKeyRepository(WollPageDataSource source) {
        return source.keyRepository;
    }

    public static final boolean isInvalid(WollPageDataSource source) {
        return source.invalid;
    }
}
