/*
 * Exposes two paged alarm streams, one for ALARMED and one for ALL alarms. Each is cached in
 * viewModelScope, so new collectors reuse the pages already loaded instead of querying again.
 */
package com.obrato.app.ui.alarms.list

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.obrato.app.graphql.AlarmListQuery
import com.obrato.app.graphql.type.AlarmType
import kotlinx.coroutines.flow.Flow

class AlarmsViewModel(context: Context) : ViewModel() {
    /**
     * A prefetchDistance of 1 fetches the next page only near the last item. Setting
     * initialLoadSize to 5 keeps the first load the same size as later pages.
     */
    val myAlarms: Flow<PagingData<AlarmListQuery.Alarm>> = Pager(
        PagingConfig(pageSize = 5, prefetchDistance = 1, enablePlaceholders = false, initialLoadSize = 5),
    ) {
        // The lambda must build a new source on each call, because an invalidated PagingSource
        // cannot be reused.
        AlarmPagingSource(context, AlarmType.ALARMED)
    }.flow.cachedIn(viewModelScope)
    val allAlarms: Flow<PagingData<AlarmListQuery.Alarm>> = Pager(
        PagingConfig(pageSize = 5, prefetchDistance = 1, enablePlaceholders = false, initialLoadSize = 5),
    ) {
        AlarmPagingSource(context, AlarmType.ALL)
    }.flow.cachedIn(viewModelScope)
}
