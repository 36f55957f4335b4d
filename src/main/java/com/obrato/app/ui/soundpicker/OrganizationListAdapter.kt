/*
 * Lists organizations with the notification sound chosen for each. A tap opens the sound picker
 * dialog for the row's organization id, and a long press resets that sound. Either path ends in
 * the soundSelected callback so the owner can rebind rows. Each bind reads the sound name afresh
 * from the channel controller.
 */
package com.obrato.app.ui.soundpicker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.obrato.app.R
import com.obrato.app.services.Organization
import com.obrato.app.services.push.NotificationChannelController

class OrganizationListAdapter(
    context: Context,
    fragmentManager: FragmentManager,
    val soundSelected: () -> Unit,
) :
    RecyclerView.Adapter<OrganizationHolder>() {

    private var items: List<Organization> = listOf()
    private val soundPickerDialog = SoundPickerDialog(context, fragmentManager)
    private val notificationChannelController = NotificationChannelController(context)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_organization_sound, parent, false)
        return OrganizationHolder(view)
    }


    override fun onBindViewHolder(holder: OrganizationHolder, position: Int) {
        val item = items[position]

        holder.organization.text = item.name
        holder.sound.text = notificationChannelController
            .getSelectedNotificationSoundName(item.id)

        holder.itemView.setOnClickListener {
            soundPickerDialog.pickSound(item.id, null, soundSelected)
        }

        holder.itemView.setOnLongClickListener {
            // Id 0 is the row the activity builds for the default channel; returning false leaves
            // the long press unconsumed.
            if (item.id == 0) {
                // Default notification channel can't be reset
                return@setOnLongClickListener false
            }
            notificationChannelController.resetNotificationSound(item.id)
            soundSelected()
            return@setOnLongClickListener true
        }
    }

    /**
     * Row ids are the organization ids, so id 7 yields 7L.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id.toLong()
    }

    /**
     * Swaps the list without notifying, so callers follow with notifyDataSetChanged.
     */
    fun setItems(items: List<Organization>) {
        this.items = items
    }

}
