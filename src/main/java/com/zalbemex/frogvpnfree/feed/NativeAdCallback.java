/*
 * Completes a NativeAdLoadTask once the ad request settles. It hands the page to
 * WollPageDataSource.publishPage with the loaded ad, or with null on failure, and then marks the
 * page status LOADED.
 */
package com.zalbemex.frogvpnfree.feed;

import com.zalbemex.frogvpnfree.data.model.Status;
import com.zalbemex.frogvpnfree.f.ads.NativeAdListener;

import kotlin.jvm.internal.Intrinsics;

public final class NativeAdCallback implements NativeAdListener {
    final NativeAdLoadTask task;

    NativeAdCallback(NativeAdLoadTask task) {
        this.task = task;
    }

    @Override
    public void onNativeAdFailed() {
        // publish results
        WollPageDataSource.publishPage(task.source, null, task.list, task.pageIndex, task.callback, task.resultCallback);
        task.source.getPageStatus().postValue(Status.LOADED);
    }

    @Override
    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        Intrinsics.checkNotNullParameter(nativeAd, "nativeAd");
        // If the source has been marked invalid, the ad is destroyed and the page is not
        // published. Neither paging callback then receives a result, and the page status is left
        // unchanged.
        if (WollPageDataSource.isInvalid(task.source))
            nativeAd.destroy(); //clean resources
        else {
            WollPageDataSource.publishPage(task.source, nativeAd, task.list, task.pageIndex, task.callback, task.resultCallback);
            task.source.getPageStatus().postValue(Status.LOADED);
        }
    }
};
