package com.obrato.app.ui.chats

import androidx.recyclerview.widget.DiffUtil
import com.obrato.app.services.ChatMessageItem

/**
 * These checks decide whether message rows are moved, kept or rebound when the list is updated.
 */
class DiffCallbackChatMessageItem : DiffUtil.ItemCallback<ChatMessageItem>()
{
    /**
     * Rows are the same message when their database IDs match.
     */
    override fun areItemsTheSame(oldItem: ChatMessageItem, newItem: ChatMessageItem): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * Any change of sender, text, time or status triggers a rebind.
     */
    override fun areContentsTheSame(oldItem: ChatMessageItem, newItem: ChatMessageItem): Boolean {
        return oldItem == newItem
    }
}
