/*
 * Renders the organization picker's read-only field and its dropdown menu inside an
 * ExposedDropdownMenuBox scope. The field and the menu share the caller's state holders. The field
 * reads the selected text and the expanded flag. The menu content gets the same holders, so a
 * click there updates what the field shows. The organization list state decides whether the field
 * can be used.
 */
package com.obrato.app.ui.overview

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.obrato.app.services.Organization
import com.obrato.app.ui.theme.gray
import com.obrato.app.ui.theme.white

@Suppress("FunctionNaming", "PropertyName", "NAME_SHADOWING")
@OptIn(ExperimentalMaterialApi::class)
internal class OrganizationDropdownContent(
    private val organizationSelectedText: MutableState<String>,
    private val organizations: State<List<Organization>?>,
    private val organizationExpanded: MutableState<Boolean>,
    private val defaultOrganization: Organization,
    private val selectedOrganization: MutableState<Int>
) {
    /**
     * This is an extension on ExposedDropdownMenuBoxScope so that it can call ExposedDropdownMenu,
     * which means callers must run it inside that scope, for example via with(instance).
     */
    @ExperimentalMaterialApi
    @Composable
    fun ExposedDropdownMenuBoxScope.Content() {
        // The field only displays a value: typed input is ignored and readOnly is set, so its text
        // changes only through organizationSelectedText, which menu clicks write. It stays
        // disabled while the organization list is null or empty.
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth(),
            value = organizationSelectedText.value,
            onValueChange = { },
            leadingIcon = { Text("Organization") },
            readOnly = true,
            singleLine = true,
            enabled = !organizations.value.isNullOrEmpty(),
            trailingIcon = { OrganizationExpandedIcon(organizationExpanded) },
            colors = TextFieldDefaults.outlinedTextFieldColors(
                textColor = white,
                focusedBorderColor = gray,
                unfocusedBorderColor = gray,
                leadingIconColor = gray,
                trailingIconColor = gray
            )
        )
        // Visibility follows organizationExpanded, and a dismiss request clears it. A new
        // OrganizationMenuContent is built on each composition from the same holders, so the menu
        // keeps no state of its own.
        ExposedDropdownMenu(
            modifier = Modifier.fillMaxWidth(),
            expanded = organizationExpanded.value,
            onDismissRequest = { organizationExpanded.value = false },
            content = {
                with(
                    OrganizationMenuContent(
                        defaultOrganization = defaultOrganization,
                        organizations = organizations,
                        organizationSelectedText = organizationSelectedText,
                        selectedOrganization = selectedOrganization,
                        organizationExpanded = organizationExpanded,
                    )
                ) { Content() }
            }
        )
    }
}
