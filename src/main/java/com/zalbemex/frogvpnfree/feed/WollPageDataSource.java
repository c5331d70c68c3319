package com.zalbemex.frogvpnfree.feed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.r;

import com.zalbemex.frogvpnfree.data.model.Status;
import com.zalbemex.frogvpnfree.data.model.Woll;
import com.zalbemex.frogvpnfree.network.Callback;
import com.zalbemex.frogvpnfree.servers.ServerRepository;
import com.zalbemex.frogvpnfree.servers.SettingsStore;

import d.p.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.j;
import kotlin.x.d.i;

/**
 * Serves the wolls as pairs, four pairs to a page, with at most one native ad per page. Progress
 * is reported through initialLoadStatus and pageStatus.
 */
public final class WollPageDataSource extends f_2<Integer, Object> {
    private static final String TAG = "b";

    private final SettingsStore keyRepository;
    private final ExecutorService executor;
    private final ServerRepository dataRepository;
    private String url;

    private final r<Status> initialLoadStatus;
    private final r<Status> pageStatus;

    private PendingLoad pendingLoad;
    private final ArrayList<Object> items;
    private final Handler mainHandler;

    /**
     * Set by markInvalid and read only when a native ad arrives. A late ad for an invalid source
     * is never published.
     */
    private boolean invalid;

    public WollPageDataSource(SettingsStore keyStorage, ExecutorService executor, ServerRepository dataRepository, String url) {
        i.e(keyStorage, "keyStorage");
        i.e(executor, "executor");
        i.e(dataRepository, "dataRepository");
        i.e(url, "url");
        this.keyRepository = keyStorage;
        this.executor = executor;
        this.dataRepository = dataRepository;
        this.url = url;
        initialLoadStatus = new r<Status>();
        pageStatus = new r<Status>();
        items = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final r<Status> getPageStatus() {
        return pageStatus;
    }

    public final r<Status> getInitialLoadStatus() {
        return initialLoadStatus;
    }

    public final void markInvalid() {
        invalid = true;
    }

    /**
     * Replays the last failed q on the executor with its original params and callback. It does
     * nothing once any page has loaded, because loadPage clears pendingLoad.
     */
    public final void retry() {
        if (pendingLoad != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    WollPageDataSource wollPageDataSource = WollPageDataSource.this;
                    i.c(pendingLoad);
                    f_2.e_2<Integer> params = pendingLoad.getParams();
                    i.c(pendingLoad);
                    wollPageDataSource.q(params, pendingLoad.getCallback());
                }
            });
        }
    }

    /**
     * For the initial load the callback goes in the adjacentCallback slot, so dispatchResult
     * answers through that callback only.
     */
    @Override
    public void o(f_2.f_3<Integer> params, f_2.a<Integer, Object> callback) {
        i.e(params, "params");
        i.e(callback, "callback");
        initialLoadStatus.k(Status.LOADING);
        //noinspection ConstantConditions
        loadPage(params.a, callback, null);
    }

    @Override
    public void p(f_2.f_3<Integer> params, f_2.a<Integer, Object> callback) {
        i.e(params, "params");
        i.e(callback, "callback");
    }

    @Override
    public void q(final f_2.e_2<Integer> params, final f_2.c_2<Integer, Object> callback) {
        i.e(params, "params");
        i.e(callback, "callback");
        pageStatus.k(Status.LOADING);
        initialLoadStatus.k(Status.LOADING);
        dataRepository.loadWolls(url, new Callback() {
            @Override
            public void onSuccess(Object any) {
                i.e(any, "any");

                // Cleared first, so each successful reload rebuilds the list instead of appending
                // to it. For example, 5 wolls give (w0,w1), (w2,w3), (w4,null), and an empty
                // response leaves no items.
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
                    if (right != null || i == serverList.size() - 1) {
                        items.add(new j(left, right));
                        left = null;
                        right = null;
                    }
                }

                loadPage(0, null, callback);
            }

            @Override
            public void onFailure() {
                // Kept so retry() can replay this exact request. Items keep whatever they held
                // before the failure.
                pendingLoad = new PendingLoad(params, callback);
                pageStatus.k(Status.ERROR);
                initialLoadStatus.k(Status.ERROR);
            }
        });
    }

    /**
     * Exactly one of adjacentCallback and callback is non-null: o passes the first and q passes
     * the second.
     */
    private void loadPage(final int pageIndex, final f_2.a<Integer, Object> adjacentCallback, final f_2.c_2<Integer, Object> callback) {
        pendingLoad = null;
        ArrayList<Object> pageList = sliceItems(pageIndex);
        int PAGE_SIZE = 4;
        // Only a full page of 4 pairs gets an ad, and only when hasNative() is true. The ad
        // request is posted to the main looper whatever thread this runs on.
        if (keyRepository.hasNative() && pageList.size() == PAGE_SIZE) {
            mainHandler.post(new NativeAdLoadTask(WollPageDataSource.this, pageList, pageIndex, adjacentCallback, callback));
        } else {
            // Without an ad the page is published at once. The ad path sets LOADED itself once its
            // request ends.
            dispatchResult(null, pageList, pageIndex, adjacentCallback, callback);
            pageStatus.k(Status.LOADED);
        }
    }

    private ArrayList<Object> sliceItems(int pageIndex) {
        int PAGE_SIZE = 4;
        int fromIndex = pageIndex * PAGE_SIZE;
        // The range is half-open, [from, from+4). Page 1 covers items 4 to 7, clamped to
        // items.size().
        int toIndex = fromIndex + 5 - 1;

        ArrayList<Object> pageList = new ArrayList<>();
        // A page starting past the end makes subList throw. The resulting empty list is treated as
        // the end of the feed.
        try {
            pageList.addAll(items.subList(fromIndex, Math.min(toIndex, items.size())));
        } catch (Exception ignored) {
        }
        return pageList;
    }

    private void dispatchResult(final com.google.android.gms.ads.nativead.b nativeAd, final ArrayList<Object> pageList, final int pageIndex, final f_2.a<Integer, Object> adjacentCallback, final f_2.c_2<Integer, Object> callback) {
        pendingLoad = null;
        // An empty page marks the feed finished and calls neither callback, so paging stops here.
        if (pageList.isEmpty()) {
            initialLoadStatus.k(Status.LOADED);
            pageStatus.k(Status.LOADED_ALL);
        } else {
            // Pages are keyed by index, and the next key is always pageIndex + 1. The ad slot is
            // filled even when nativeAd is null, so a 3-pair page gains a trailing null entry.
            int nextAdjacentPageKey = pageIndex + 1;
            // the ad goes third on larger pages, otherwise at the end
            if (pageList.size() > 3)
                pageList.add(2, nativeAd);
            else
                pageList.add(nativeAd);

            if (adjacentCallback != null)
                adjacentCallback.a(pageList, nextAdjacentPageKey);

            if (callback != null)
                callback.a(pageList, null, nextAdjacentPageKey);

            initialLoadStatus.k(Status.LOADED);
        }
        Log.e(TAG, "callback.onResult");
    }

    /**
     * These static accessors let NativeAdLoadTask and NativeAdCallback reach the source's private
     * state.
     */
    public static final void publishPage(WollPageDataSource source, com.google.android.gms.ads.nativead.b nativeAd, ArrayList list, int pageIndex, f_2.a adjacentCallback, f_2.c_2 callback) {
        source.dispatchResult(nativeAd, list, pageIndex, adjacentCallback, callback);
    }

    public static final SettingsStore getKeyRepository(WollPageDataSource source) {
        return source.keyRepository;
    }

    public static final boolean isInvalid(WollPageDataSource source) {
        return source.invalid;
    }
}
