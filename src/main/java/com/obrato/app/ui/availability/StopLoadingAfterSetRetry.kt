package com.obrato.app.ui.availability

/**
 * Ends the loading state once a set retry is over.
 */
internal suspend fun AvailabilityViewModel.stopLoadingAfterSetRetry() {
  loading.postValue(false)
}
