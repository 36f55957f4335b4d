/*
 * Posts false to the view model's loading LiveData, usable off the main thread.
 */
package com.obrato.app.ui.availability

internal suspend fun AvailabilityViewModel.hideAvailabilityLoading() {
    this.loading.postValue(false)
}
