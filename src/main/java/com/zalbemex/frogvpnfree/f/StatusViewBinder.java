/*
 * Maps a loading Status onto three sibling views so that exactly one of them is visible: the
 * content, the loading indicator or the retry control, for LOADING, ERROR, LOADED and LOADED_ALL.
 */
package com.zalbemex.frogvpnfree.f;

import android.view.View;

import com.zalbemex.frogvpnfree.data.model.Status;

import kotlin.jvm.internal.Intrinsics;

public final class StatusViewBinder {
    public static final StatusViewBinder INSTANCE = new StatusViewBinder();

    private StatusViewBinder() {
    }

    public static final void applyState(Status status, View content, View loading, View retry) {
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(loading, "loading");
        Intrinsics.checkNotNullParameter(retry, "retry");
        switch (status) {
            case LOADING:
                content.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                break;
            case ERROR:
                content.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                retry.setVisibility(View.VISIBLE);
                break;
            case LOADED:
            // LOADED_ALL shows the content exactly as LOADED does.
            case LOADED_ALL:
                content.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                retry.setVisibility(View.GONE);
                break;
            // Any other status leaves all three visibilities as they were.
            default:
                break;
        }
    }
}
