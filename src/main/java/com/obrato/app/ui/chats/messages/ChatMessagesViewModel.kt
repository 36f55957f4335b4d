package com.obrato.app.ui.chats.messages

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.obrato.app.services.ChatMessageItem
import kotlinx.coroutines.flow.Flow

/**
 * ViewModel class for chat messages with paging support.
 * @param context Context
 * @param chatJID Chat JID whose messages should be retrieved
 */
class ChatMessagesViewModel(context: Context, chatJID: String) : ViewModel() {
    /**
     * Both sizes are 20, so each load after the first advances the offset by 20; cachedIn keeps
     * pages across configuration changes.
     */
    val messages: Flow<PagingData<ChatMessageItem>> = Pager(
        PagingConfig(
            pageSize = 20,
            enablePlaceholders = false,
            initialLoadSize = 20
        )
    ) {
        ChatMessagesPagingSource(context, chatJID)
    }.flow
        .cachedIn(viewModelScope)
}
