/*
 * Lets ViewModelProvider build a ChatListViewModel, which needs a Context that the default factory
 * cannot pass.
 */
package com.obrato.app.ui.chats.list

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChatListViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts ChatListViewModel or any supertype of it, and any other requested class
        // throws.
        if (modelClass.isAssignableFrom(ChatListViewModel::class.java)) {
            return ChatListViewModel(context) as T
        }
        throw IllegalArgumentException("unable to construct view model")
    }
}
