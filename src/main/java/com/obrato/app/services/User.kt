/*
 * Holds a user as Gson reads and writes it from the server's JSON, one key per field. The
 * secondary constructors fill every field they do not take with an empty string, false or 0.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id") val id: Int,  // int
    @SerializedName("email") val email: String,  // string
    @SerializedName("name") var name: String,  // string
    @SerializedName("surname") var surname: String,  // string
    @SerializedName("avatarURL") val avatarURL: String,  // string
    @SerializedName("token") val token: String,  // string
    @SerializedName("editable") val editable: Boolean,  // bool
    @SerializedName("chatToken") val chatToken: String,  // string
    @SerializedName("availablePreference") var availablePreference: Boolean,  // bool
    @SerializedName("availableStatus") val availableStatus: Int  // int
) {
    /**
     * Builds the blank user. Its id is 0 and its email is empty, so isEmpty returns true for it.
     */
    constructor() : this(0, "", "", "", "", "", false, "", false, 0)
    constructor(
        id: Int, name: String, surname: String, email: String
    ) : this(id, email, name, surname, "", "", false, "", false, 0)

    /**
     * Falls back to the email only when both name parts are blank. Otherwise it trims, so name
     * "Ana" with surname "" gives "Ana".
     */
    override fun toString(): String =
        if (name.isBlank() && surname.isBlank())
            email
        else
            "$name $surname".trim()

    fun isEmpty(): Boolean =
        id == 0 && email == ""
}
