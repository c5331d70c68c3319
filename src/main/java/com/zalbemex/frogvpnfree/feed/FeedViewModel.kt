/*
 * Holds a paged feed list, built once per view model from a DataSourceFactory running on a
 * five-thread pool. It exposes the feed and two status streams that follow whichever data source
 * the factory currently publishes. keyRepository and repository must be set before loadFeed runs,
 * and loadFeed must run before any of the exposed LiveData is read. onCleared marks the current
 * source invalid, detaches the list, and then stops the pool.
 */
package com.zalbemex.frogvpnfree.feed

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.zalbemex.frogvpnfree.data.model.Status
import com.zalbemex.frogvpnfree.servers.ServerRepository
import com.zalbemex.frogvpnfree.servers.SettingsStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FeedViewModel : ViewModel() {

    lateinit var keyRepository: SettingsStore
    lateinit var repository: ServerRepository
    private var pagedListLiveData: LiveData<PagedList<Any>>? = null
    /**
     * Throws until loadFeed has run.
     */
    val feedLiveData: LiveData<PagedList<Any>>
        get() = pagedListLiveData!!
    lateinit var listLoadingStateLiveData: LiveData<Status>
        private set
    lateinit var initialStateLiveData: LiveData<Status>
        private set

    lateinit private var feedDataFactory: DataSourceFactory
    private var executor: ExecutorService? = null

    override fun onCleared() {
        // Only loadFeed initializes the factory, so this check skips the source cleanup when no
        // feed was ever loaded.
        if (::feedDataFactory.isInitialized) {
            val dataSource: WollPageDataSource? = feedDataFactory.dataSourceLiveData.value as WollPageDataSource?
            dataSource?.markInvalid()
        }
        // The list is detached, so no page still on its way asks for more, and the pool stops
        // once the owner's teardown, whose last reads may still queue a load, is over.
        pagedListLiveData?.value?.detach()
        executor?.let { Handler(Looper.getMainLooper()).post { it.shutdown() } }
    }

    fun loadFeed(url: String) {
        // Later calls do nothing, even when they pass a different url.
        if (pagedListLiveData == null) {
            // The same pool is passed to the factory and used as the paged list's fetch executor.
            val executor = Executors.newFixedThreadPool(5)
            this.executor = executor
            feedDataFactory =
                DataSourceFactory(keyRepository, executor, repository, url)
            // switchMap subscribes again whenever the factory posts a new data source, so the
            // status follows the current source.
            listLoadingStateLiveData =
                Transformations.switchMap(feedDataFactory.dataSourceLiveData, FeedNetworkStateMapper)
            initialStateLiveData =
                Transformations.switchMap(feedDataFactory.dataSourceLiveData, FeedInitialLoadingMapper)

            // Pages hold five items, the next page is requested when the reader is within five
            // items of the end, and no null placeholders are used.
            val config = PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(5)
                .setPrefetchDistance(5)
                .build()

            pagedListLiveData = LivePagedListBuilder(feedDataFactory, config)
                .setFetchExecutor(executor)
                .build() as LiveData<PagedList<Any>>
        }
    }

    fun invalidateFeed() {
        // Asks the factory's current data source to retry; does nothing when the factory has no
        // source, and throws if loadFeed never ran.
        feedDataFactory.dataSource?.retry()
    }
}
