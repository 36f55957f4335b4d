/*
 * Renders the geofence settings screen from the LiveData fields of GeofenceOrganizationViewModel,
 * each observed as Compose state so any new value recomposes the screen. A status card shows one
 * status icon chosen from the enabled flag, the permission flag and the main-device flag, plus
 * clickable rows that lead elsewhere when a prerequisite is missing. A settings card holds two
 * switches that write straight back into the view model, and the all-organizations switch depends
 * on the first one. Below the cards, the screen shows a spinner, an empty-state message or one
 * GeofenceOrganization block per entry, and the toolbar refresh button calls loadGeofences to
 * fetch the data again.
 */
package com.obrato.app.ui.geofences

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Error
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Security
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.obrato.app.R
import com.obrato.app.ui.dialogs.OnboardingActivity
import com.obrato.app.ui.geofences.ui.GeofenceOrganization
import com.obrato.app.ui.overview.OverviewActivity
import com.obrato.app.ui.overview.SettingsCard
import com.obrato.app.ui.overview.SettingsRow
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.items.Toolbar
import com.obrato.app.ui.theme.marginBig
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium

@Composable
fun GeofenceOrganizationActivityLayout(viewModel: GeofenceOrganizationViewModel) {
    val ctx = LocalContext.current

    // Stays null until the view model posts a list; the empty-state check below treats null and an
    // empty list the same way.
    val geofences by viewModel.geofences.observeAsState(null)
    // Each flag reads false until its LiveData emits, so the first frame shows the error icon and
    // both problem rows until permissions and main-device status arrive.
    val geofencesLoading by viewModel.geofencesLoading.observeAsState(false)
    val geofencesEnabled by viewModel.geofencesEnabled.observeAsState(false)
    val geofencesEnabledAllOrganizations by viewModel.geofencesEnabledInAllOrganizations.observeAsState(false)
    val hasPermissions by viewModel.hasPermissions.observeAsState(false)
    val isMainDevice by viewModel.isMainDevice.observeAsState(false)

    ObraToTheme {
        Scaffold(topBar = {
            Toolbar(title = stringResource(id = R.string.geofences_title), actions = {
                IconButton(onClick = { viewModel.loadGeofences() }) {
                    Icon(
                        Icons.Outlined.Refresh,
                        "Aktualisieren"
                    )
                }
            })
        }
        ) {
            Surface(modifier = Modifier.padding(it)) {
                Column(
                    modifier = Modifier
                        .padding(marginDefault)
                        .verticalScroll(rememberScrollState())

                ) {

                    SettingsCard(stringResource(id = R.string.geofences_overview_title)) {

                        // The three status conditions never overlap and together cover every case,
                        // so exactly one status row appears. With permissions and main device both
                        // true, enabled=true gives the check icon and enabled=false gives the
                        // cancel icon; if either prerequisite is false, the error icon shows
                        // whatever the enabled flag is.
                        if (geofencesEnabled && hasPermissions && isMainDevice) {
                            SettingsRow(stringResource(R.string.geofences_overview_status)) {
                                Icon(Icons.Outlined.CheckCircle, "ok")
                            }
                        }
                        if (!geofencesEnabled && hasPermissions && isMainDevice) {
                            SettingsRow(stringResource(R.string.geofences_overview_status)) {
                                Icon(Icons.Outlined.Cancel, "not enabled")
                            }
                        }

                        if (!hasPermissions || !isMainDevice) {
                            SettingsRow(stringResource(R.string.geofences_overview_status)) {
                                Icon(Icons.Outlined.Error, "error")
                            }
                        }
                        // The permission row and the main-device row are checked separately, so
                        // both appear, each after its own divider, when both prerequisites fail.
                        if (!hasPermissions) {

                            Divider()
                            SettingsRow(
                                stringResource(R.string.geofences_overview_problem_permissions),
                                Modifier.clickable {
                                    // The onboarding screen opens at a fixed page index rather
                                    // than at its start, so it depends on how that screen orders
                                    // its pages.
                                    OnboardingActivity.showAtPage(ctx, 3)
                                }
                            ) {
                                Icon(Icons.Outlined.Security, "permissions")
                            }
                        }
                        if (!isMainDevice) {
                            Divider()
                            SettingsRow(
                                stringResource(R.string.geofences_overview_problem_main_device),
                                Modifier.clickable {
                                    val intent = Intent(ctx, OverviewActivity::class.java)
                                    // The receiving activity must read the same
                                    // "openOverviewFragment" key; the value is a resource id, not
                                    // an index.
                                    intent.putExtra("openOverviewFragment", R.id.settings)
                                    ctx.startActivity(intent)
                                }
                            ) {
                                Icon(Icons.Outlined.PhoneAndroid, "main device")
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(marginMedium))

                    SettingsCard(stringResource(id = R.string.geofences_settings_title)) {

                        SettingsRow(stringResource(id = R.string.onboarding_geofences_enabled_title)) {
                            // The switch accepts input only when both prerequisites hold, so
                            // geofencing can't be turned on or off without permissions on the main
                            // device.
                            Switch(
                                checked = geofencesEnabled,
                                onCheckedChange = {
                                    viewModel.setGeofencesEnabled(it)
                                    if (!it) {
                                        // Turning geofences off also clears the all-organizations
                                        // flag, because that flag's switch becomes disabled at the
                                        // same moment and would otherwise stay set with no way to
                                        // change it.
                                        viewModel.setGeofencesEnabledInAllOrganization(false)
                                    }
                                },
                                enabled = hasPermissions && isMainDevice
                            )
                        }

                        Divider()

                        SettingsRow(stringResource(id = R.string.onboarding_geofences_all_organizations_title)) {
                            // This switch depends only on geofencesEnabled and not on permissions
                            // or main-device status; in practice it is gated by those as well,
                            // because the first switch can only change while they hold.
                            Switch(
                                checked = geofencesEnabledAllOrganizations,
                                onCheckedChange = {
                                    viewModel.setGeofencesEnabledInAllOrganization(it)
                                },
                                enabled = geofencesEnabled
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(marginBig))

                    Column(
                        Modifier.fillMaxWidth(),
                        Arrangement.spacedBy(marginBig),
                        Alignment.CenterHorizontally
                    ) {
                        // The spinner does not hide the list, so a reload with earlier results
                        // shows the spinner above the existing organizations until the new list
                        // arrives.
                        if (geofencesLoading) {
                            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                        }

                        // The empty message waits for loading to finish, so a null or empty list
                        // during a load shows only the spinner.
                        if (!geofencesLoading && geofences.isNullOrEmpty()) {
                            Text(
                                text = stringResource(id = R.string.geofences_empty),
                                fontSize = 16.sp
                            )
                        }

                        // Entries render in list order, each with its own ID, name and geofence
                        // list, and all of them share this screen's view model.
                        geofences?.forEach {
                            GeofenceOrganization(
                                organizationID = it.organizationID,
                                organizationName = it.organizationName,
                                viewModel = viewModel,
                                geofences = it.geofences
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Sets the MutableLiveData values before the first composition, so observeAsState starts from
 * them: loading=true with an empty list shows the spinner and no empty message, and the check
 * status row appears because all three flags are true.
 */
@Preview
@Composable
private fun GeofenceOrganizationActivityLayoutTest() {
    val ctx = LocalContext.current
    val viewModel = GeofenceOrganizationViewModel(ctx)

    viewModel.geofences.value = listOf()
    viewModel.geofencesLoading.value = true
    viewModel.geofencesEnabled.value = true
    viewModel.geofencesEnabledInAllOrganizations.value = false
    viewModel.geofencesEnabledOrganizations.value = listOf(1)
    viewModel.hasPermissions.value = true
    viewModel.isMainDevice.value = true

    GeofenceOrganizationActivityLayout(viewModel)
}
