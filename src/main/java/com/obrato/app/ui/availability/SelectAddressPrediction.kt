/*
 * Suspends while the view model handles the chosen prediction string.
 */
package com.obrato.app.ui.availability

internal suspend fun selectAddressPrediction(
    viewModel: AvailabilityChangeGeofenceCreationViewModel,
    selectedAddress: String
) {
    viewModel.selectAddressPrediction(selectedAddress)
}
