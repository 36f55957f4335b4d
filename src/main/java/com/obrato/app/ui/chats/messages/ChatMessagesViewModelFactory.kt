package com.obrato.app.ui.chats.messages

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Class that provides the ViewModel for a specified chat.
 * @param context Context
 * @param chatJID Chat JID
 */
class ChatMessagesViewModelFactory(private val context: Context, private val chatJID: String) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The chatJID given to the factory is passed into every ViewModel it creates, so one
        // factory serves one chat only; any other class throws.
        if (modelClass.isAssignableFrom(ChatMessagesViewModel::class.java)) {
            return ChatMessagesViewModel(context, chatJID) as T
        }
        throw IllegalArgumentException("unable to construct view model")
    }
}
