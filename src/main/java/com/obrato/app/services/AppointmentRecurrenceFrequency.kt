/*
 * Recurrence frequencies; SerializedName makes Gson write the lowercase string, which is also held
 * in type.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

enum class AppointmentRecurrenceFrequency(val type: String) {
    @SerializedName("daily")
    DAILY("daily"),

    @SerializedName("weekly")
    WEEKLY("weekly"),

    @SerializedName("monthly")
    MONTHLY("monthly"),

    @SerializedName("yearly")
    YEARLY("yearly")
}
