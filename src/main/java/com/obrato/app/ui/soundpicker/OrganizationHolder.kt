/*
 * Holds the organization name and sound name text views of one row, looked up once so each bind
 * can reuse them.
 */
package com.obrato.app.ui.soundpicker

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrato.app.R

class OrganizationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val organization: TextView = itemView.findViewById(R.id.organization)
    val sound: TextView = itemView.findViewById(R.id.sound)

}
