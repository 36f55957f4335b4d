/*
 * Describes one chat row; last-message fields are nullable, while unread count and typing user
 * stay mutable.
 */
package com.obrato.app.services

import java.time.Instant

data class ChatListItem(
    val jid: String,
    val name: String,
    val avatarURL: String?,
    val users: List<String>,
    val lastMessageUser: String?,
    val lastMessageText: String?,
    val lastMessageTime: Instant?,
    val lastMessageStatus: ChatMessageStatus?,
    var unreadMessagesCount: Int,
    val enabled: Boolean,
    var typingUser: String? = null
)
