/*
 * Tells a list differ when two chat-list entries are the same chat and when that chat's row needs
 * redrawing.
 */
package com.obrato.app.ui.chats

import androidx.recyclerview.widget.DiffUtil
import com.obrato.app.services.ChatListItem

class DiffCallbackChatListItem : DiffUtil.ItemCallback<ChatListItem>()
{
    /**
     * Identity rests on the jid alone, so a chat whose other fields change keeps its row and is
     * rebound rather than removed and inserted.
     */
    override fun areItemsTheSame(oldItem: ChatListItem, newItem: ChatListItem): Boolean {
        return oldItem.jid == newItem.jid
    }

    /**
     * A change in any of these seven fields triggers a rebind; other fields are ignored.
     */
    override fun areContentsTheSame(oldItem: ChatListItem, newItem: ChatListItem): Boolean {
        return oldItem.lastMessageText == newItem.lastMessageText &&
                oldItem.lastMessageTime == newItem.lastMessageTime &&
                oldItem.lastMessageStatus == newItem.lastMessageStatus &&
                oldItem.name == newItem.name &&
                oldItem.avatarURL == newItem.avatarURL &&
                oldItem.enabled == newItem.enabled &&
                oldItem.unreadMessagesCount == newItem.unreadMessagesCount
    }
}
