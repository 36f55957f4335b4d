/*
 * Pairs a user's avatar bitmap with a username for list display.
 */
package com.obrato.app.services

import android.graphics.Bitmap

data class ChatUserListItem(val avatar: Bitmap, val username: String);
