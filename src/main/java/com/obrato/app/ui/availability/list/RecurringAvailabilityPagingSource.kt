/*
 * Fetches an organization's recurring availability changes from the server in offset-based pages
 * for the Paging library. The library calls load with a key, which is the offset, and with a
 * loadSize. Each page's nextKey is the offset of the following page, or null once the server's
 * reported total has been reached. Network IOExceptions and unsuccessful HTTP responses are
 * returned as LoadResult.Error.
 */
package com.obrato.app.ui.availability.list

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.obrato.app.services.AvailabilityServiceRecurring
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.getRetrofit
import java.io.IOException

class RecurringAvailabilityPagingSource(
    context: Context,
    private val organizationID: Int
): PagingSource<Int, RecurringAvailabilityChange>() {
    private val availabilityService =
        getRetrofit(context).create(AvailabilityServiceRecurring::class.java)

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, RecurringAvailabilityChange> {
        // The first load has no key, so it starts at offset 0.
        val offset = params.key ?: 0

        val response = try {
            availabilityService.getRecurringAvailabilityChanges(
                organizationID,
                params.loadSize, offset)
        } catch (e: IOException) {
            return LoadResult.Error(e)
        }

        return if (response.isSuccessful) {
            val body = response.body()!!
            // Example: with total 45 and loadSize 20, offset 0 gives nextKey 20, offset 20 gives
            // 40, and offset 40 gives null because 45 is not above 60.
            val nextKey =
                if (body.total > offset + params.loadSize)
                    offset + params.loadSize
                else
                    null
            LoadResult.Page(
                data = body.entries,
                prevKey = null, // pages are only loaded forwards
                nextKey = nextKey
            )
        } else {
            // Only the status code is kept; the response's error body is dropped.
            LoadResult.Error(Exception("http status code ${response.code()}"))
        }
    }

    override fun getRefreshKey(state: PagingState<Int, RecurringAvailabilityChange>): Int? {
        // A null refresh key makes a refresh restart from offset 0 rather than near the current
        // scroll position.
        return null
    }
}
