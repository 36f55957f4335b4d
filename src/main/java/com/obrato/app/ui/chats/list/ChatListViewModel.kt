/*
 * Exposes the chat list as a paged Flow backed by ChatListPagingSource. The flow is cached in
 * viewModelScope, so collectors share the loaded data and it survives configuration changes until
 * the ViewModel is cleared.
 */
package com.obrato.app.ui.chats.list

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.obrato.app.services.ChatListItem
import kotlinx.coroutines.flow.Flow

class ChatListViewModel(context: Context) : ViewModel() {
    val chats: Flow<PagingData<ChatListItem>> = Pager(
        PagingConfig(
            pageSize = 20,
            enablePlaceholders = false,
            initialLoadSize = 20
        )
    ) {
        ChatListPagingSource(context)
    }.flow
        .cachedIn(viewModelScope)
}
