/*
 * Gson event model with optional abort and severity; toString returns just the name, so string
 * conversion shows only that.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class Event(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("abort")
    val abort: EventAbort?,
    @SerializedName("severity")
    val severity: EventSeverity?
) {
    override fun toString(): String {
        return name;
    }
}
