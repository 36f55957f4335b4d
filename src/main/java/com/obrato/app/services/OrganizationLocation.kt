/*
 * Holds an organization's address and coordinates as Gson maps them from JSON and lets them pass
 * through a Parcel. Organization embeds it by calling writeToParcel and CREATOR directly, so these
 * fields sit inline in the parent's parcel.
 */
package com.obrato.app.services

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrganizationLocation(
    @SerializedName("address") var address: String,
    @SerializedName("latitude") var latitude: Double,
    @SerializedName("longitude") var longitude: Double,
): Parcelable {
    /**
     * Reads address, latitude and longitude in the order writeToParcel writes them, and a null
     * address throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrganizationLocation> {
        override fun createFromParcel(parcel: Parcel): OrganizationLocation {
            return OrganizationLocation(parcel)
        }

        override fun newArray(size: Int): Array<OrganizationLocation?> {
            return arrayOfNulls(size)
        }
    }

}
