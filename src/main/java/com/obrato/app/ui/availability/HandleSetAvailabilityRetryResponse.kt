/*
 * Retry counterpart of the set handler: on success it reloads both availability and planning, and
 * on failure it ends loading.
 */
package com.obrato.app.ui.availability

import retrofit2.Response

internal suspend fun AvailabilityViewModel.handleSetAvailabilityRetryResponse(
    response: Response<Void>
) {
  if (response.isSuccessful) {
    loadAvailability()
    loadPlannedUserAvailability()
  } else {
    loading.postValue(false)
  }
}
