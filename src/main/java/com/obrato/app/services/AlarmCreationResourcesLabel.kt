/*
 * Gson-mapped pair of an integer amount and a label ID.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AlarmCreationResourcesLabel(
    @SerializedName("amount")
    val amount: Int,
    @SerializedName("labelID")
    val labelID: Int
)
