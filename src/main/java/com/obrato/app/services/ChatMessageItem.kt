/*
 * One chat message with a numeric id; its status is mutable in place.
 */
package com.obrato.app.services

import java.time.Instant

data class ChatMessageItem(
    val id: Long,
    val userJID: String,
    val message: String,
    val time: Instant,
    var status: ChatMessageStatus,
)
