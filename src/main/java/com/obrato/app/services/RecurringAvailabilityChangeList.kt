/*
 * Wraps recurring availability change entries parsed from JSON, along with a total count.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class RecurringAvailabilityChangeList(
    @SerializedName("entries") val entries: List<RecurringAvailabilityChange>,
    @SerializedName("total") val total: Int
)
