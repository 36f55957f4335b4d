/*
 * Holds an organization as Gson maps it from JSON and lets it pass through an Android Parcel.
 * writeToParcel writes id, name, state, then the location inline, and the Parcel constructor reads
 * them back in that same order.
 */
package com.obrato.app.services

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Organization(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("state") val state: String,
    @SerializedName("location") val location: OrganizationLocation,
): Parcelable {
    /**
     * Reads in the order writeToParcel writes, and the location is read in place by its own
     * creator, so both sides must change together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        OrganizationLocation.CREATOR.createFromParcel(parcel),
    ) {

    }

    /**
     * Turning an Organization into text, as in string templates, yields only its name.
     */
    override fun toString(): String {
        return name
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(state)
        location.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Organization> {
        override fun createFromParcel(parcel: Parcel): Organization {
            return Organization(parcel)
        }

        override fun newArray(size: Int): Array<Organization?> {
            return arrayOfNulls(size)
        }
    }

}
