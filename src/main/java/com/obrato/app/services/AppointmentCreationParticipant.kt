/*
 * Item in AppointmentCreation.participants that names one user by userID.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AppointmentCreationParticipant(
    @SerializedName("userID") val userID: Int
)
