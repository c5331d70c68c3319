/*
 * Supplies the paging library with WollPageDataSource instances built from one fixed set of
 * settings store, executor, repository and url. Paging calls create for the first load and again
 * after a source is invalidated. Each call replaces the current source and posts it to
 * dataSourceLiveData, so observers can switch to the new source's status LiveData.
 */
package com.zalbemex.frogvpnfree.feed;

import androidx.lifecycle.MutableLiveData;

import com.zalbemex.frogvpnfree.servers.ServerRepository;
import com.zalbemex.frogvpnfree.servers.SettingsStore;

import androidx.paging.DataSource;

import java.util.concurrent.ExecutorService;

import kotlin.jvm.internal.Intrinsics;

public final class DataSourceFactory extends DataSource.Factory<Integer, Object> {
    private final SettingsStore keyRepository;
    private final ExecutorService executor;
    private final ServerRepository dataRepository;
    private String url;
    private final MutableLiveData<WollPageDataSource> dataSourceLiveData;
    /**
     * The most recently created source; it is null until create has run.
     */
    private WollPageDataSource dataSource;

    public DataSourceFactory(SettingsStore keyRepository, ExecutorService executor, ServerRepository dataRepository, String url) {
        Intrinsics.checkNotNullParameter(keyRepository, "keyRepository");
        Intrinsics.checkNotNullParameter(executor, "executor");
        Intrinsics.checkNotNullParameter(dataRepository, "dataRepository");
        Intrinsics.checkNotNullParameter(url, "url");
        this.keyRepository = keyRepository;
        this.executor = executor;
        this.dataRepository = dataRepository;
        this.url = url;
        dataSourceLiveData = new MutableLiveData<WollPageDataSource>();
    }

    @Override
    public DataSource<Integer, Object> create() {
        dataSource = new WollPageDataSource(keyRepository, executor, dataRepository, url);
        // postValue delivers on the main thread later, so observers may briefly still hold the
        // previous source after create returns.
        dataSourceLiveData.postValue(dataSource);
        return dataSource;
    }

    public final MutableLiveData<WollPageDataSource> getDataSourceLiveData() {
        return dataSourceLiveData;
    }

    public final WollPageDataSource getDataSource() {
        return dataSource;
    }
}
