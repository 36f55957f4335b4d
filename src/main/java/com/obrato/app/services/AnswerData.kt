/*
 * Integer distance and duration, sent as setAnswer's body or nested in AppFeedback.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AnswerData(
    @SerializedName("distance") val distance: Int,
    @SerializedName("duration") val duration: Int
)
