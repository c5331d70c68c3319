package com.zalbemex.frogvpnfree.visual.wolls;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

import com.zalbemex.frogvpnfree.network.Callback;
import com.zalbemex.frogvpnfree.servers.ServerRepository;
import com.zalbemex.frogvpnfree.data.model.Status;
import com.zalbemex.frogvpnfree.data.model.Woll;

import e.c.g_2;

import java.util.List;

import kotlin.x.d.i;

/**
 * Holds the woll list, its load status and the last downloaded woll. dataRepository must be set
 * before loading or downloading.
 */
public final class WollViewModel extends ViewModel {
    public ServerRepository dataRepository;
    private final r<Woll> downloadedWoll;
    private final r<Status> status;
    private final r<List<Woll>> wollList;

    public WollViewModel() {
        this.status = new r<>();
        this.wollList = new r<>();
        this.downloadedWoll = new r<>();
    }

    @Override
    protected void onCleared() {
        // Only the last downloaded woll's link is passed on at teardown. Nothing happens if no
        // woll was downloaded.
        Woll woll = this.downloadedWoll.d();
        if (woll != null) {
            g_2.a(woll.getLink());
        }
    }

    /**
     * downloadedWoll must already hold a woll. The result of the download replaces that value.
     */
    public final void downloadWoll() {
        ServerRepository serverRepository = this.dataRepository;
        if (serverRepository == null) {
            i.p("dataRepository");
            throw null;
        }
        Woll woll = this.downloadedWoll.d();
        i.c(woll);
        i.d(woll, "downloadedWollLiveData.value!!");
        serverRepository.downloadWollImage(woll, new Callback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object obj) {
                i.e(obj, "any");
                WollViewModel.this.getDownloadedWoll().m((Woll) obj);
            }
        });
    }

    public final r<Woll> getDownloadedWoll() {
        return this.downloadedWoll;
    }

    public final r<Status> getStatus() {
        return this.status;
    }

    public final r<List<Woll>> getWollList() {
        return this.wollList;
    }

    public final void loadWolls(String ref) {
        i.e(ref, "ref");
        // LOADING is set before the repository check, so status stays LOADING if the repository is
        // missing.
        this.status.m(Status.LOADING);
        ServerRepository serverRepository = this.dataRepository;
        if (serverRepository != null) {
            serverRepository.loadWolls(ref, new Callback() {
                @Override
                public void onFailure() {
                    WollViewModel.this.getStatus().m(Status.ERROR);
                }

                @Override
                public void onSuccess(Object obj) {
                    i.e(obj, "any");
                    // Status changes to LOADED_ALL before the list is set.
                    WollViewModel.this.getStatus().m(Status.LOADED_ALL);
                    WollViewModel.this.getWollList().m((List) obj);
                }
            });
        } else {
            i.p("dataRepository");
            throw null;
        }
    }

    public final void setDataRepository(ServerRepository serverRepository) {
        i.e(serverRepository, "<set-?>");
        this.dataRepository = serverRepository;
    }
}
