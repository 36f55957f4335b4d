/*
 * Publishes the organizations response body, possibly null, to the organizations LiveData, then
 * hides loading.
 */
package com.obrato.app.ui.availability

import com.obrato.app.services.Organization
import retrofit2.Response

internal suspend fun AvailabilityViewModel.applyOrganizations(organizationsResponse: Response<List<Organization>>) {
    organizations.value = organizationsResponse.body()

    loading.postValue(false)
}
