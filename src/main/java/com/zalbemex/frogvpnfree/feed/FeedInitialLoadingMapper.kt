/*
 * Selects the initial-load status LiveData of a page data source, for use as a switchMap function.
 */
package com.zalbemex.frogvpnfree.feed

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.zalbemex.frogvpnfree.data.model.Status

internal object FeedInitialLoadingMapper : Function<WollPageDataSource, LiveData<Status>> {

    override fun apply(dataSource: WollPageDataSource): LiveData<Status> =
        dataSource.initialLoadStatus
}
