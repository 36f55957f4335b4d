/*
 * Suspends while the view model fetches predictions for the typed address.
 */
package com.obrato.app.ui.availability

internal suspend fun requestAddressPredictions(
    viewModel: AvailabilityChangeGeofenceCreationViewModel,
    updatedAddress: String
) {
    viewModel.getAddressPredictions(updatedAddress)
}
