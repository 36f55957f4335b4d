/*
 * After a set request succeeds, reloads current and planned availability; failure only clears
 * loading.
 */
package com.obrato.app.ui.availability

import retrofit2.Response

internal suspend fun AvailabilityViewModel.handleSetAvailabilityResponse(response: Response<Void>) {
  if (response.isSuccessful) {
    loadAvailability()
    loadPlannedUserAvailability()
  } else {
    loading.postValue(false)
  }
}
