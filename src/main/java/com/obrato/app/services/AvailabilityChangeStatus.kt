/*
 * The two availability states; each constant's string value matches its Gson serialized name.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

enum class AvailabilityChangeStatus(val value: String) {
    @SerializedName("available")
    AVAILABLE("available"),
    @SerializedName("unavailable")
    UNAVAILABLE("unavailable")
}
