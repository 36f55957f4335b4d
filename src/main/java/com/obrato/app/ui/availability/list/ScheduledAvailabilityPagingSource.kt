/*
 * Fetches scheduled availability changes from the server in offset-based pages for the Paging
 * library, using each page's starting offset as its key. The page size comes from the library's
 * loadSize. A page gets a nextKey only while the server's total is beyond the end of that page.
 * IOExceptions and unsuccessful HTTP responses become LoadResult.Error, so the library can show an
 * error or retry.
 */
package com.obrato.app.ui.availability.list

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.obrato.app.services.AvailabilityServiceScheduled
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.services.getRetrofit
import java.io.IOException

class ScheduledAvailabilityPagingSource(
    context: Context,
): PagingSource<Int, ScheduledAvailabilityChange>() {
    private val availabilityService =
        getRetrofit(context).create(AvailabilityServiceScheduled::class.java)

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ScheduledAvailabilityChange> {
        // A null key marks the initial load at offset 0.
        val offset = params.key ?: 0

        val response = try {
            availabilityService.getScheduledAvailabilityChanges(
                params.loadSize, offset)
        } catch (e: IOException) {
            return LoadResult.Error(e)
        }

        return if (response.isSuccessful) {
            val body = response.body()!!
            // Example: total 20 and loadSize 20 at offset 0 gives null, since 20 is not above 20,
            // so exactly one page is loaded.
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
            LoadResult.Error(Exception("http status code ${response.code()}"))
        }
    }

    override fun getRefreshKey(state: PagingState<Int, ScheduledAvailabilityChange>): Int? {
        // Returning null restarts every refresh from the first page.
        return null
    }
}
