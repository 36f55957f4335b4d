/*
 * Holds the state behind an address search: the typed text, autocomplete suggestions from a geo
 * service, and the coordinates of a chosen suggestion. Typing goes through getAddressPredictions,
 * which stores the text and starts a fresh lookup. Picking a suggestion goes through
 * selectAddressPrediction, which geocodes it and then sets the location, the text and an empty
 * suggestion list. Unsuccessful responses, non-"OK" statuses and I/O errors leave all state as it
 * was.
 */
package com.obrato.app.ui.availability

import android.content.Context
import android.location.Location

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obrato.app.services.AddressGeoencodeGeometryLocation
import com.obrato.app.services.GeoService
import com.obrato.app.services.getRetrofit

import java.io.IOException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AvailabilityChangeGeofenceCreationViewModel(context: Context) : ViewModel() {
    private val geoService: GeoService = getRetrofit(context).create(GeoService::class.java)

    val currentLocation = MutableLiveData<Location?>()

    val addressSelection = MutableLiveData("")
    val addressPredictions = MutableStateFlow(listOf<String>())
    private var predictionsJob: Job? = null
    val selectedAddress = MutableLiveData<AddressGeoencodeGeometryLocation?>(null)

    fun getAddressPredictions(query: String) {
        addressSelection.value = query
        // Only the lookup for the latest text may answer.
        predictionsJob?.cancel()
        // The job is kept so the next keystroke can cancel it, and viewModelScope also cancels it
        // when the view model is cleared.
        predictionsJob = viewModelScope.launch {
            try {
                val response = geoService.autocomplete(query)
                if (!response.isSuccessful()) return@launch
                val body = response.body()!!
                if (body.status != "OK") return@launch
                addressPredictions.value = body.predictions.map { it.description }
            } catch (e: IOException) {
                // E.g. no network connection available
            }
        }
    }

    fun selectAddressPrediction(address: String) {
        viewModelScope.launch {
            try {
                val response = geoService.geoencode(address)
                if (!response.isSuccessful()) return@launch
                val body = response.body()!!
                if (body.status != "OK") return@launch
                // Only the first geocoding result's coordinates are kept.
                selectedAddress.value = body.results[0].geometry.location
                // The text changes to the picked suggestion only after geocoding succeeds, so a
                // failed lookup keeps what the user typed.
                addressSelection.value = address
                addressPredictions.value = listOf()
            } catch (e: IOException) {
                // E.g. no network connection available
            }
        }
    }

    /**
     * Clears the text and suggestions but leaves selectedAddress as it was.
     */
    fun onLocationAutoCompleteClear() {
        addressSelection.value = ""
        addressPredictions.value = listOf()
    }
}
