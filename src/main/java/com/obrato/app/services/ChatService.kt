/*
 * Declares Retrofit calls for chat credentials and rooms, plus JID and XMPP-service helpers.
 */
package com.obrato.app.services

import android.content.Context
import android.content.Intent
import android.util.Log
import com.obrato.app.main.CHAT_CONFERENCE
import com.obrato.app.services.xmpp.XMPPConnectionService
import retrofit2.Call
import retrofit2.http.GET

interface ChatService {
    @GET("/api/v1/chat/credentials")
    fun getCredentials(): Call<ChatCredentials>;

    @GET("/api/v1/chat/rooms")
    fun getAssignedChatrooms(): Call<List<AssignedChatroom>>;
}

/**
 * Group chats are JIDs ending in CHAT_CONFERENCE.
 */
fun isMUC(jid: String): Boolean {
    return jid.endsWith(CHAT_CONFERENCE)
}

fun startXMPPService(context: Context) {
    // Only the main device may start the service; others warn and return.
    if (!MainDeviceManagement(context).isMainDevice()) {
        Log.w("GACOM-CHAT", "aborting startXMPPService as we are not the main-device")
        return
    }

    try {
        val intent = Intent(context, XMPPConnectionService::class.java)
        context.startService(intent)
    } catch (e: IllegalStateException) {
        Log.e("GACOM-CHAT", "could not start xmpp connection service: $e")
    }
}
