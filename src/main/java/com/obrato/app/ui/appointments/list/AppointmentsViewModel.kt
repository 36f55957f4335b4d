/*
 * Exposes two paged appointment streams, upcoming and completed, each from its own Pager. Each
 * Pager builds a new AppointmentsPagingSource for every load generation. Both streams are cached
 * in viewModelScope, so new collectors, for example after a configuration change, reuse pages
 * already loaded.
 */
package com.obrato.app.ui.appointments.list

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.obrato.app.graphql.AppointmentListQuery
import com.obrato.app.graphql.type.AppointmentType
import kotlinx.coroutines.flow.Flow

class AppointmentsViewModel(
    context: Context
): ViewModel() {

    val upcomingAppointments: Flow<PagingData<AppointmentListQuery.Appointment>>
    val completedAppointments: Flow<PagingData<AppointmentListQuery.Appointment>>

    init {
        // initialLoadSize equals pageSize, so both first and later loads ask for 20 items and the
        // source's offsets step by 20.
        upcomingAppointments = Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false, initialLoadSize = 20),
            pagingSourceFactory = { AppointmentsPagingSource(context, AppointmentType.UPCOMING) }
        ).flow.cachedIn(viewModelScope)

        completedAppointments = Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false, initialLoadSize = 20),
            pagingSourceFactory = { AppointmentsPagingSource(context, AppointmentType.COMPLETED) }
        ).flow.cachedIn(viewModelScope)
    }
}
