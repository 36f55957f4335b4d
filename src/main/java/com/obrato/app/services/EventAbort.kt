/*
 * Gson-mapped record of an abort message with its timestamp, keyed by JSON names.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName
import java.time.Instant

data class EventAbort(
        @SerializedName("message")
        val message: String,
        @SerializedName("time")
        val time: Instant,
)
