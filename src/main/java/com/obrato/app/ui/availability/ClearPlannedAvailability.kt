/*
 * Drops the planned availability, recomputes the time until change, then hides loading.
 */
package com.obrato.app.ui.availability

internal suspend fun AvailabilityViewModel.clearPlannedAvailability() {
    this.availabilityPlanning.value = null
    updateTimeUntilChange()

    loading.postValue(false)
}
