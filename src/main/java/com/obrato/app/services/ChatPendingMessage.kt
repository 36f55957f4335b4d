/*
 * Holds a pending message's id, target chat JID, text and timestamp.
 */
package com.obrato.app.services

import java.time.Instant

data class ChatPendingMessage(
    val id: Long,
    val chatJID: String,
    val message: String,
    val timestamp: Instant,
)
