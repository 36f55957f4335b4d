/*
 * Gson-mapped pairing of a full Label object with a Long amount.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class AlarmedLabel(@SerializedName("label") val label: Label,
                        @SerializedName("amount") val amount: Long)
