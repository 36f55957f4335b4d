package com.obrato.app.ui.availability

/**
 * Ends the loading state once a reset attempt is over.
 */
internal suspend fun AvailabilityViewModel.stopLoadingAfterReset() {
  loading.postValue(false)
}
