/*
 * Writes a per-organization availability response into the view model's shared map of preference
 * LiveData, then recomputes the time until change and hides loading.
 */
package com.obrato.app.ui.availability

import androidx.lifecycle.MutableLiveData
import com.obrato.app.services.UserOrganizationAvailability
import retrofit2.Response

internal suspend fun AvailabilityViewModel.applyOrganizationAvailabilities(organizationsAvailabilityResponse: Response<List<UserOrganizationAvailability>>) {
    // A null body, as Retrofit returns for an unsuccessful response, counts as an empty list.
    organizationAvailabilities = organizationsAvailabilityResponse.body() ?: emptyList()

    organizationAvailabilities.forEach { organizationAvailability ->
        if (availabilityPreference.containsKey(organizationAvailability.organizationID)) {
            // Updating the existing LiveData in place keeps its current observers receiving
            // values.
            availabilityPreference[organizationAvailability.organizationID]!!.value =
                organizationAvailability.preference
        } else {
            availabilityPreference[organizationAvailability.organizationID] =
                MutableLiveData(organizationAvailability.preference)
        }
    }

    // Organizations missing from the response fall back to the general preference stored under key 0
    availabilityPreference.forEach { (organizationID, _) ->
        if (organizationAvailabilities.find { it.organizationID == organizationID } == null) {
            availabilityPreference[organizationID]?.value = availabilityPreference[0]?.value
        }
    }

    updateTimeUntilChange()

    loading.postValue(false)
}
