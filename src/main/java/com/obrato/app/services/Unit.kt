/*
 * Holds a Gson-read unit; in this package, Unit means this class, not kotlin.Unit.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class Unit(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("unitParts")
    val unitParts: List<AlarmedLabel>
)
