/*
 * Body of the AppFeedback setAnswer overload; Gson by default drops answerData when it is null.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AppFeedback(
    @SerializedName("alarmID") val alarmID: Int,
    @SerializedName("deviceID") val deviceID: Int,
    @SerializedName("response") val response: Boolean,
    @SerializedName("answerData") val answerData: AnswerData?
)
