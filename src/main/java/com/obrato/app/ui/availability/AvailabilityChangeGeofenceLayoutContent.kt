/*
 * Draws the part of the geofence creation screen where a place is entered: an address search with
 * autocomplete, a button that fills in the device location, latitude and longitude fields, and a
 * radius field. The coordinate and radius texts live in MutableState objects owned by the caller.
 * This class reads and writes them, so the caller sees each edit straight away. The validity flags
 * are plain Booleans fixed at construction, so error marks only change when the caller builds a
 * new instance with new flags. The address text and its predictions come from the view model.
 */
package com.obrato.app.ui.availability

import android.location.Location
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.obrato.app.R
import com.obrato.app.ui.theme.items.AutoCompleteTextField
import com.obrato.app.ui.theme.items.LeadingIcons
import com.obrato.app.ui.theme.marginDefault
import kotlinx.coroutines.launch

/**
 * Content of [AvailabilityChangeGeofenceCreationActivityLayout] with the address search, the
 * coordinate inputs and the radius input.
 */
internal class GeofenceCoordinatesCard(
    private val radius: MutableState<String>,
    private val validRadius: Boolean,
    private val viewModel: AvailabilityChangeGeofenceCreationViewModel,
    private val latitude: MutableState<String>,
    private val currentLocation: State<Location?>,
    private val longitude: MutableState<String>,
    private val validLatitude: Boolean,
    private val validLongitude: Boolean
) {

  /**
   * Lays the three groups out in a column with marginDefault between them. The address row comes
   * first, then the coordinate pair, then the radius field.
   */
  @Composable
  fun Content() {
    Column(
        modifier = Modifier.padding(marginDefault),
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        horizontalAlignment = Alignment.Start) {
          Row(
              horizontalArrangement = Arrangement.spacedBy(marginDefault),
              verticalAlignment = Alignment.CenterVertically) {
                // The scope is tied to this composition, so coroutines launched from the callbacks
                // below are cancelled when Content leaves the screen. Each keystroke launches its
                // own coroutine, and earlier ones are not cancelled here.
                val coroutineScope = rememberCoroutineScope()
                // The controller can be null when no software keyboard is reachable, which is why
                // every use below goes through a safe call.
                val keyboardController = LocalSoftwareKeyboardController.current
                // The LiveData has no value until it emits, so the initial value keeps the field
                // empty on first draw.
                val addressSelection by viewModel.addressSelection.observeAsState(initial = "")
                // Each new emission redraws the suggestion list. Without an initial value this
                // overload needs a flow that always holds a current value.
                val addressPredictions by viewModel.addressPredictions.collectAsState()

                // The field shows only addressSelection, and onValueChange stores nothing locally.
                // Typed text therefore appears only once the view model updates that value.
                // Picking a suggestion hides the keyboard before the selection is handed to the
                // view model.
                AutoCompleteTextField(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    value = addressSelection,
                    label = stringResource(R.string.availability_change_geofence_creation_address),
                    results = addressPredictions,
                    onValueChange = { updatedAddress ->
                      coroutineScope.launch { requestAddressPredictions(viewModel, updatedAddress) }
                    },
                    onClear = { viewModel.onLocationAutoCompleteClear() },
                    onFocus = { keyboardController?.hide() },
                    onItemSelected = { address ->
                      keyboardController?.hide()
                      coroutineScope.launch { selectAddressPrediction(viewModel, address) }
                    },
                    itemContent = { item -> Text(text = item) })

                // Fills the coordinates with the current device location
                IconButton(
                    onClick = {
                      viewModel.onLocationAutoCompleteClear()

                      latitude.value = currentLocation.value!!.latitude.toString()
                      longitude.value = currentLocation.value!!.longitude.toString()
                    },
                    enabled = currentLocation.value != null) {
                      // The button is enabled only while currentLocation holds a value, and the
                      // non-null assertions in onClick rely on that. A click first clears the
                      // address search, then writes the location's degrees as text into the shared
                      // state, so 52.52 becomes "52.52".
                      LeadingIcons.CurrentLocation()
                    }
              }

          // Both fields get equal weight, so each takes half the row width. Top alignment keeps
          // their tops level.
          Row(
              horizontalArrangement = Arrangement.spacedBy(marginDefault),
              verticalAlignment = Alignment.Top) {
                // The raw text is stored without checks, and validity is judged by the caller. The
                // number keyboard does not filter out other characters. Next moves focus on to the
                // longitude field.
                OutlinedTextField(
                    value = latitude.value,
                    onValueChange = { latitude.value = it },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    label = {
                      Text(
                          stringResource(
                              R.string.availability_change_geofence_creation_latitude_label))
                    },
                    placeholder = {
                      Text(
                          stringResource(
                              R.string.availability_change_geofence_creation_latitude_placeholder))
                    },
                    isError = !validLatitude,
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    maxLines = 1)

                // Mirrors the latitude field, with its error mark driven by validLongitude. Next
                // moves focus on to the radius field.
                OutlinedTextField(
                    value = longitude.value,
                    onValueChange = { longitude.value = it },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    label = {
                      Text(
                          stringResource(
                              R.string.availability_change_geofence_creation_longitude_label))
                    },
                    placeholder = {
                      Text(
                          stringResource(
                              R.string.availability_change_geofence_creation_longitude_placeholder))
                    },
                    isError = !validLongitude,
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    maxLines = 1)
              }

          // The view is read during composition because composition locals cannot be read inside
          // the onDone callback below.
          val view = LocalView.current

          // Done clears focus from the hosting view, which ends editing of this last field. Its
          // error mark follows validRadius, fixed for this instance.
          OutlinedTextField(
              value = radius.value,
              onValueChange = { radius.value = it },
              modifier = Modifier.fillMaxWidth(),
              label = {
                Text(stringResource(R.string.availability_change_geofence_creation_radius_label))
              },
              placeholder = {
                Text(
                    stringResource(
                        R.string.availability_change_geofence_creation_radius_placeholder))
              },
              isError = !validRadius,
              keyboardOptions =
                  KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
              keyboardActions = KeyboardActions(onDone = { view.clearFocus() }),
              maxLines = 1)
        }
  }
}
