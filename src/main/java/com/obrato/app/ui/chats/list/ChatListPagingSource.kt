/*
 * Feeds the chat list to Paging by loading every chat from ChatDatabaseService in a single page.
 */
package com.obrato.app.ui.chats.list

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.obrato.app.services.ChatDatabaseService
import com.obrato.app.services.ChatListItem

class ChatListPagingSource(context: Context) : PagingSource<Int, ChatListItem>() {
    private val db: ChatDatabaseService = ChatDatabaseService.getInstance(context)

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ChatListItem> {
        // Null previous and next keys end paging after this first load, so loadSize and key in
        // params are not used.
        return LoadResult.Page(db.getChats(), null, null)
    }

    /**
     * A null refresh key makes each refresh reload from the start.
     */
    override fun getRefreshKey(state: PagingState<Int, ChatListItem>): Int? = null
}
