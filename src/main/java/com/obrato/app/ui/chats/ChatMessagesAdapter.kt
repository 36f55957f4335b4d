/*
 * Shows a paged chat history in a RecyclerView, splitting messages into two row kinds by comparing
 * each item's sender ID with the local user's ID. onCreateViewHolder inflates a received or sent
 * layout per view type, onBindViewHolder passes the item to the matching holder, and
 * setMessageStatus edits loaded items in place and redraws their rows.
 */
package com.obrato.app.ui.chats

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrato.app.R
import com.obrato.app.services.ChatMessageItem
import com.obrato.app.services.ChatMessageStatus
import com.obrato.app.services.xmpp.XMPPConnectionService

/**
 * userJID is the local user's ID that a message must carry to count as sent; xmppService and
 * is1To1Chat go only to received-message holders.
 */
class ChatMessagesAdapter(
    private val xmppService: XMPPConnectionService?,
    private val userJID: String,
    private val is1To1Chat: Boolean
) : PagingDataAdapter<ChatMessageItem, ChatMessagesAdapter.ChatMessageHolder>(
    DiffCallbackChatMessageItem()
) {
    /**
     * Common base so both holder kinds fit the adapter's single holder type.
     */
    abstract class ChatMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun processMessage(message: ChatMessageItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessagesAdapter.ChatMessageHolder
    {
        // Any view type other than received falls through to the sent layout.
        if(viewType == MESSAGE_TYPE_MESSAGE_RECEIVED)
        {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.chat_message_received,
                parent,
                false
            )

            return MessageReceivedViewHolder(
                view,
                parent.context,
                xmppService,
                is1To1Chat
            )
        }

        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.chat_message_sent,
            parent,
            false
        )

        return MessageSentViewHolder(
            view,
            parent.context
        )
    }

    override fun onBindViewHolder(holder: ChatMessagesAdapter.ChatMessageHolder, position: Int)
    {
        // Positions whose page is not loaded yet give null, and the row is left unbound.
        val item = getItem(position) ?: return

        // The casts rely on onCreateViewHolder having built the holder for this same view type.
        if(getItemViewType(position) == MESSAGE_TYPE_MESSAGE_RECEIVED)
        {
            val messageReceivedHolder = holder as MessageReceivedViewHolder
            messageReceivedHolder.processMessage(item)
        }
        else if(getItemViewType(position) == MESSAGE_TYPE_MESSAGE_SENT)
        {
            val messageSentHolder = holder as MessageSentViewHolder
            messageSentHolder.processMessage(item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        // A null item has a null sender, which never equals userJID, so it counts as received;
        // e.g. userJID "a" with sender "b" gives 1, sender "a" gives 2.
        if(item?.userJID != this.userJID)
            return MESSAGE_TYPE_MESSAGE_RECEIVED

        return MESSAGE_TYPE_MESSAGE_SENT
    }

    /**
     * Scans every position; each loaded item with a matching id, duplicates included, gets its
     * status changed on the object itself and its row rebound.
     */
    fun setMessageStatus(messageID: Long, newStatus: ChatMessageStatus)
    {
        for(i in 0 until itemCount)
        {
            val item = getItem(i)

            if(item != null && item.id == messageID)
            {
                item.status = newStatus

                this.notifyItemChanged(i)
            }
        }
    }

    companion object
    {
        private const val MESSAGE_TYPE_MESSAGE_RECEIVED = 1
        private const val MESSAGE_TYPE_MESSAGE_SENT = 2
    }
}
