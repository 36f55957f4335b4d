/*
 * Lists four message delivery states; reordering entries changes their ordinal values.
 */
package com.obrato.app.services

enum class ChatMessageStatus {
    MIGRATED,
    RECEIVED,
    PENDING,
    SENT,
}
