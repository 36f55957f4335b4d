package com.obrato.app.services

import retrofit2.Call
import retrofit2.http.GET

interface ChatService {
    /**
     * A leading slash resolves from the host root, ignoring any path in the base URL; the Call
     * sends nothing until executed or enqueued.
     */
    @GET("/api/v1/chat/credentials")
    fun getCredentials(): Call<ChatCredentials>;

    @GET("/api/v1/chat/rooms")
    fun getAssignedChatrooms(): Call<List<AssignedChatroom>>;
}
