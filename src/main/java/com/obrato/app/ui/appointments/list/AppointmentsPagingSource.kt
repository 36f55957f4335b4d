/*
 * Loads appointments of one AppointmentType page by page through a GraphQL list query, for the
 * Paging library. Keys are offsets, so paging only moves forward from offset 0, and each next key
 * adds the load size to the current offset.
 */
package com.obrato.app.ui.appointments.list

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.exception.ApolloException
import com.obrato.app.graphql.AppointmentListQuery
import com.obrato.app.graphql.type.AppointmentType
import com.obrato.app.services.getApolloClient

class AppointmentsPagingSource(
    context: Context,
    private val type: AppointmentType,
) : PagingSource<Int, AppointmentListQuery.Appointment>() {
    private val apolloClient = getApolloClient(context)

    /**
     * Returning null makes a refresh start again from offset 0 rather than near the last viewed
     * item.
     */
    override fun getRefreshKey(state: PagingState<Int, AppointmentListQuery.Appointment>): Int? {
        return null
    }

    // The paging key is the offset of the first appointment of a page.
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AppointmentListQuery.Appointment> {
        // The first load has no key, so it starts at offset 0.
        val offset: Int = params.key ?: 0
        return try {
            val response = apolloClient.query(AppointmentListQuery(type, Optional.Present(params.loadSize), Optional.Present(offset))).execute()
            val appointments = response.dataAssertNoErrors.appointmentsForUser!!
            // A next page is offered while the total is at least offset plus load size: with total
            // 40, offset 20 and size 20, the next key is 40, and that page then ends paging; with
            // total 39, paging ends after offset 20.
            val nextOffset = if (appointments.totalAppointments >= offset + params.loadSize) offset + params.loadSize else null
            LoadResult.Page(
                data = appointments.appointments.filterNotNull(),
                prevKey = null,
                nextKey = nextOffset
            )
        } catch (e: ApolloException) {
            // Failures thrown as ApolloException become an error result that the pager can retry.
            LoadResult.Error(e)
        }
    }
}
