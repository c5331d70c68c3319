package com.zalbemex.frogvpnfree.feed;

import androidx.lifecycle.r;

import com.zalbemex.frogvpnfree.servers.ServerRepository;
import com.zalbemex.frogvpnfree.servers.SettingsStore;

import d.p.d_2;

import java.util.concurrent.ExecutorService;

import kotlin.x.d.i;

/**
 * Builds WollPageDataSource instances that share one store, executor, repository and url.
 * dataSourceLiveData gives callers the newest source, for example to call retry() on it.
 */
public final class DataSourceFactory extends d_2.a<Integer, Object> {
    private final SettingsStore keyRepository;
    private final ExecutorService executor;
    private final ServerRepository dataRepository;
    private String url;
    private final r<WollPageDataSource> dataSourceLiveData;
    private WollPageDataSource dataSource;

    public DataSourceFactory(SettingsStore keyRepository, ExecutorService executor, ServerRepository dataRepository, String url) {
        i.e(keyRepository, "keyRepository");
        i.e(executor, "executor");
        i.e(dataRepository, "dataRepository");
        i.e(url, "url");
        this.keyRepository = keyRepository;
        this.executor = executor;
        this.dataRepository = dataRepository;
        this.url = url;
        dataSourceLiveData = new r<WollPageDataSource>();
    }

    @Override
    public d_2<Integer, Object> a() {
        // Every call makes a new source and replaces the previous one in both dataSource and
        // dataSourceLiveData. getDataSource returns null until the first call.
        dataSource = new WollPageDataSource(keyRepository, executor, dataRepository, url);
        dataSourceLiveData.k(dataSource);
        return dataSource;
    }

    public final r<WollPageDataSource> getDataSourceLiveData() {
        return dataSourceLiveData;
    }

    public final WollPageDataSource getDataSource() {
        return dataSource;
    }
}
