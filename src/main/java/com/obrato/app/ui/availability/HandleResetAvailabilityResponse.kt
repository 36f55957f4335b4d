/*
 * After a reset request, reloads availability on success and otherwise only clears loading.
 */
package com.obrato.app.ui.availability

import retrofit2.Response

internal suspend fun AvailabilityViewModel.handleResetAvailabilityResponse(response: Response<Void>) {
  if (response.isSuccessful) {
    loadAvailability()
  } else {
    loading.postValue(false)
  }
}
