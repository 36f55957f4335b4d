/*
 * Holds the sender JID, text, time and status of a chat's latest message.
 */
package com.obrato.app.services

import java.time.Instant

data class ChatLastMessage(
    val userJID: String,
    val message: String,
    val timestamp: Instant,
    val status: ChatMessageStatus,
)
