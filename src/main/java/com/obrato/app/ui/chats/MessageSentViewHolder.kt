/*
 * Fills a sent-message row with the message text, the formatted time and a status icon picked from
 * the message status. A clock is shown while the message is PENDING, and a check mark once it is
 * SENT or MIGRATED. ChatMessagesAdapter calls processMessage each time the row is bound.
 */
package com.obrato.app.ui.chats

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obrato.app.R
import com.obrato.app.services.ChatMessageItem
import com.obrato.app.services.ChatMessageStatus
import com.obrato.app.services.readableTimestamp

class MessageSentViewHolder(itemView: View, private val context: Context) :
    ChatMessagesAdapter.ChatMessageHolder(itemView) {
    private val message: TextView = itemView.findViewById(R.id.chatMessageText)
    private val time: TextView = itemView.findViewById(R.id.chatMessageTime)
    /**
     * Unlike the received row, this row has a status icon and no sender line.
     */
    private val status: ImageView = itemView.findViewById(R.id.chatMessageStatus)

    override fun processMessage(message: ChatMessageItem) {
        this.message.text = message.message
        this.time.text = readableTimestamp(context, message.time)

        if (message.status == ChatMessageStatus.PENDING) {
            this.status.setImageResource(R.drawable.ic_baseline_schedule_light_24)
        } else if (message.status == ChatMessageStatus.SENT || message.status == ChatMessageStatus.MIGRATED) {
            this.status.setImageResource(R.drawable.ic_baseline_done_light_24)
        }
    }
}
