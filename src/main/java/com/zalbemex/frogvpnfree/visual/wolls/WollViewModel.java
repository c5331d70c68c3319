/*
 * Loads a list of Woll items and downloads the image for one of them through ServerRepository,
 * publishing the results in three LiveData fields. dataRepository must be set through
 * setDataRepository before either load method runs, or an UninitializedPropertyAccessException is
 * thrown. downloadWoll also needs downloadedWoll to hold a value first. Results are set with
 * setValue, which LiveData only allows on the main thread.
 */
package com.zalbemex.frogvpnfree.visual.wolls;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zalbemex.frogvpnfree.network.Callback;
import com.zalbemex.frogvpnfree.servers.ServerRepository;
import com.zalbemex.frogvpnfree.data.model.Status;
import com.zalbemex.frogvpnfree.data.model.Woll;

import com.downloader.PRDownloader;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class WollViewModel extends ViewModel {
    /**
     * Left null until setDataRepository runs. Both load methods check it and throw rather than
     * continue without it.
     */
    public ServerRepository dataRepository;
    private final MutableLiveData<Woll> downloadedWoll;
    private final MutableLiveData<Status> status;
    private final MutableLiveData<List<Woll>> wollList;

    public WollViewModel() {
        this.status = new MutableLiveData<>();
        this.wollList = new MutableLiveData<>();
        this.downloadedWoll = new MutableLiveData<>();
    }

    @Override
    protected void onCleared() {
        // Cancels any pending download for the current item, using its link as the tag, so the
        // download does not continue after the view model is gone.
        Woll woll = this.downloadedWoll.getValue();
        if (woll != null) {
            PRDownloader.cancel(woll.getLink());
        }
    }

    public final void downloadWoll() {
        ServerRepository serverRepository = this.dataRepository;
        if (serverRepository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dataRepository");
            throw null;
        }
        // The item to download is read from downloadedWoll, so a caller must set it before
        // calling. An empty value makes checkNotNull throw.
        Woll woll = this.downloadedWoll.getValue();
        Intrinsics.checkNotNull(woll);
        Intrinsics.checkNotNullExpressionValue(woll, "downloadedWollLiveData.value!!");
        serverRepository.downloadWollImage(woll, new Callback() {
            // A failed download leaves downloadedWoll and status unchanged.
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object obj) {
                Intrinsics.checkNotNullParameter(obj, "any");
                // On success the stored item is replaced with the one the repository returns.
                WollViewModel.this.getDownloadedWoll().setValue((Woll) obj);
            }
        });
    }

    public final MutableLiveData<Woll> getDownloadedWoll() {
        return this.downloadedWoll;
    }

    public final MutableLiveData<Status> getStatus() {
        return this.status;
    }

    public final MutableLiveData<List<Woll>> getWollList() {
        return this.wollList;
    }

    public final void loadWolls(String ref) {
        Intrinsics.checkNotNullParameter(ref, "ref");
        this.status.setValue(Status.LOADING);
        ServerRepository serverRepository = this.dataRepository;
        if (serverRepository != null) {
            serverRepository.loadWolls(ref, new Callback() {
                @Override
                public void onFailure() {
                    WollViewModel.this.getStatus().setValue(Status.ERROR);
                }

                @Override
                public void onSuccess(Object obj) {
                    Intrinsics.checkNotNullParameter(obj, "any");
                    // Status is set before the list, so status observers run before the new list
                    // is visible.
                    WollViewModel.this.getStatus().setValue(Status.LOADED_ALL);
                    WollViewModel.this.getWollList().setValue((List) obj);
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dataRepository");
            throw null;
        }
    }

    public final void setDataRepository(ServerRepository serverRepository) {
        Intrinsics.checkNotNullParameter(serverRepository, "<set-?>");
        this.dataRepository = serverRepository;
    }
}
