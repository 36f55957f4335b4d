/*
 * Loads alarms of one type from the GraphQL alarm list query in offset-based pages for the Paging
 * library. Each load turns its key into an offset, asks for loadSize items from there, and works
 * out the next offset from the total the server reports. Pages only go forward.
 */
package com.obrato.app.ui.alarms.list

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.exception.ApolloException
import com.obrato.app.graphql.AlarmListQuery
import com.obrato.app.graphql.AlarmListQuery.Alarm
import com.obrato.app.graphql.type.AlarmType
import com.obrato.app.services.getApolloClient

class AlarmPagingSource(context: Context, private val type: AlarmType): PagingSource<Int, Alarm>() {
    private val apolloClient = getApolloClient(context)

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Alarm> {
        // The first load and every refresh come with a null key, so they start at offset 0.
        val nextOffset = params.key ?: 0
        return try {
            val response = apolloClient.query(AlarmListQuery(type = type, limit = Optional.Present(params.loadSize), offset = Optional.Present(nextOffset))).execute().dataAssertNoErrors
            // nextKey example with totalAlarms 12 and loadSize 5: offset 5 gives 12 >= 10, so the
            // next key is 10. Offset 10 gives 12 >= 15, which is false, so paging stops.
            LoadResult.Page(
                data = response.alarmsForUser!!.alarms.filterNotNull(),
                prevKey = null, // Only paging forward.
                nextKey = if (response.alarmsForUser.totalAlarms >= nextOffset + params.loadSize) nextOffset + params.loadSize else null
            )
        } catch (e: ApolloException) {
            // Apollo failures become an error result that the Paging UI can show or retry, rather
            // than an exception that is thrown.
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Alarm>): Int? {
        // Returning null means a refresh reloads from offset 0, not from the current scroll
        // position.
        return null
    }
}
