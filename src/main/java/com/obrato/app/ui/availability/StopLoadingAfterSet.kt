package com.obrato.app.ui.availability

/**
 * Ends the loading state once a set attempt is over.
 */
internal suspend fun AvailabilityViewModel.stopLoadingAfterSet() {
  loading.postValue(false)
}
