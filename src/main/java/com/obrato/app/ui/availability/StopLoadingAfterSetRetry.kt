package com.obrato.app.ui.availability

/**
 * Ends the loading state after a retried set, whatever its outcome.
 */
private suspend fun AvailabilityViewModel.stopLoadingAfterSetRetry() {
  loading.postValue(false)
}
