/*
 * Pages one chat's messages out of ChatDatabaseService, using item offsets as keys and loading
 * forward only.
 */
package com.obrato.app.ui.chats.messages

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.obrato.app.services.ChatDatabaseService
import com.obrato.app.services.ChatMessageItem

class ChatMessagesPagingSource(
    context: Context,
    private val chatJID: String
) : PagingSource<Int, ChatMessageItem>() {
    private val db: ChatDatabaseService = ChatDatabaseService.getInstance(context)

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ChatMessageItem> {
        val offset = params.key ?: 0 // Offset = 0 whenever we are requesting the first page

        val messages = db.getChatMessages(
            this.chatJID,
            params.loadSize,
            offset
        )
        // A next page is offered only while rows remain past this one. With loadSize 20 and 45
        // messages, offset 0 gives a next key of 20, offset 20 gives 40, and offset 40 gives null
        // because 45 is not above 60.
        val nextOffset = if (db.getTotalChatMessages(chatJID) > offset + params.loadSize) {
            offset + params.loadSize
        } else {
            null
        }

        return LoadResult.Page(messages, null, nextOffset)
    }

    override fun getRefreshKey(state: PagingState<Int, ChatMessageItem>): Int? = null
}
