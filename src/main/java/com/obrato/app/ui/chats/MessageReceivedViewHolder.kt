/*
 * Fills a received-message row: the message text and formatted time on every bind, and in group
 * chats only a sender line, whose name is looked up through the XMPP client and whose color comes
 * from the sender JID. ChatMessagesAdapter calls processMessage each time the row is bound.
 */
package com.obrato.app.ui.chats

import android.content.Context
import android.view.View
import android.widget.TextView
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.obrato.app.R
import com.obrato.app.services.ChatMessageItem
import com.obrato.app.services.readableTimestamp
import com.obrato.app.services.xmpp.XMPPConnectionService

class MessageReceivedViewHolder(
    itemView: View,
    private val context: Context,
    private val xmppService: XMPPConnectionService?,
    private val is1To1Chat: Boolean
) :
    ChatMessagesAdapter.ChatMessageHolder(itemView) {
    private val username: TextView = itemView.findViewById(R.id.chatMessageUser)
    private val message: TextView = itemView.findViewById(R.id.chatMessageText)
    private val time: TextView = itemView.findViewById(R.id.chatMessageTime)

    override fun processMessage(message: ChatMessageItem) {
        this.message.text = message.message
        this.time.text = readableTimestamp(context, message.time)

        if (this.is1To1Chat) {
            this.username.visibility = View.GONE
        } else {
            // If the service or its client is null, the null-propagating chain yields null and the
            // sender line gets no name.
            this.username.text = xmppService?.xmppClient?.getFullName(message.userJID)
            // ColorGenerator derives the color from the JID, so one sender keeps the same Material
            // color across messages.
            this.username.setTextColor(ColorGenerator.MATERIAL.getColor(message.userJID))
        }
    }
}
