/*
 * Stores the planning from the response, recomputes the time until the next change, then ends
 * loading.
 */
package com.obrato.app.ui.availability

import com.obrato.app.services.Availability
import retrofit2.Response

internal suspend fun AvailabilityViewModel.applyPlannedUserAvailability(response: Response<Availability>) {
  availabilityPlanning.value = response.body()
  updateTimeUntilChange()
  loading.postValue(false)
}
