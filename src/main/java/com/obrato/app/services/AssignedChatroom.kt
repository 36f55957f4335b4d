/*
 * Chatroom record with no SerializedName annotations, so its JSON keys depend on the converter's
 * field naming.
 */
package com.obrato.app.services

data class AssignedChatroom(
    val id: Int,
    val organizationID: Int,
    val type: String,
    val name: String,
    val avatarURL: String,
    val assignedUsers: List<Int>
)
