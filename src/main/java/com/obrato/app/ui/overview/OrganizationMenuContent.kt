/*
 * Builds the item list of the organization dropdown. Clicking an item writes that organization's
 * name and id into the shared state holders and closes the menu, and the dropdown field then shows
 * the new name.
 */
package com.obrato.app.ui.overview

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrato.app.services.Organization

@Suppress("CanBeVal", "LocalVariableName", "PropertyName")
@OptIn(ExperimentalMaterialApi::class)
internal class OrganizationMenuContent(
    private val defaultOrganization: Organization,
    private val organizations: State<List<Organization>?>,
    private val organizationSelectedText: MutableState<String>,
    private val selectedOrganization: MutableState<Int>,
    private val organizationExpanded: MutableState<Boolean>
) {
    @ExperimentalMaterialApi
    @Composable
    fun ColumnScope.Content(){
        // The default organization is always listed first, followed by the loaded ones
        val items = organizations.value ?: emptyList()
        // When organizations is null, only the default is listed. Nothing filters duplicates, so a
        // loaded organization that repeats the default appears twice.
        listOf(defaultOrganization).plus(items).forEach {
            // selectedOrganization stores the organization's id, not its position in this list:
            // picking the third item stores that item's id, not 2.
            DropdownMenuItem(
                onClick = {
                    organizationSelectedText.value = it.name
                    organizationExpanded.value = false
                    selectedOrganization.value = it.id
                },
                content = {
                    Text(
                        text = it.name
                    )
                }
            )
        }
    }
}
