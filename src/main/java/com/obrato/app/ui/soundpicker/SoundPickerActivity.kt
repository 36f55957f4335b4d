/*
 * Shows two lists of notification sound settings: one fixed row for the default channel, and the
 * organizations the user is a member of. Both adapters share soundSelected as their callback,
 * which redraws both lists so a changed sound name shows up. The default row is built locally with
 * id 0. The member organizations are fetched on an IO coroutine and handed to the adapter on the
 * main thread. A network failure or an unsuccessful response leaves the list unfilled and passes
 * control to the shared error handlers.
 */
package com.obrato.app.ui.soundpicker

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.obrato.app.R
import com.obrato.app.databinding.ActivitySoundPickerBinding
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationLocation
import com.obrato.app.services.OrganizationService
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.lists.OffsetItemDecorator

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SoundPickerActivity : AppCompatActivity() {

    lateinit var binding: ActivitySoundPickerBinding

    private val organizationService: OrganizationService by lazy {
        getRetrofit(this).create(OrganizationService::class.java)
    }

    internal lateinit var organizationListAdapter: OrganizationListAdapter
    private lateinit var organizationDefaultListAdapter: OrganizationListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySoundPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_main_inner))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Both init methods read the binding's views, so they run only after it is inflated and
        // set.
        initOrganizationDefault()
        initOrganizationList()
    }

    private fun initOrganizationDefault() {
        organizationDefaultListAdapter = OrganizationListAdapter(this, supportFragmentManager, ::soundSelected)

        val layoutManager = LinearLayoutManager(this)

        binding.organizationDefaultList.layoutManager = layoutManager
        binding.organizationDefaultList.adapter = organizationDefaultListAdapter

        // Id 0 marks the default channel, which the adapter will not reset on long press; the
        // empty location fields are never shown by the adapter.
        organizationDefaultListAdapter.setItems(listOf(Organization(
            0, getString(R.string.settings_notification_sound_default), "", OrganizationLocation("", 0.0, 0.0
        ))))
        organizationDefaultListAdapter.notifyDataSetChanged()
    }

    private fun initOrganizationList() {
        // Hidden while loading, then shown only if the fetch returns an empty list.
        binding.emptyOrganizationList.visibility = View.GONE

        organizationListAdapter = OrganizationListAdapter(this, supportFragmentManager, ::soundSelected)

        val itemDecorator = OffsetItemDecorator(resources.getDimension(R.dimen.default_margin), 0f)

        val layoutManager = LinearLayoutManager(this)

        binding.organizationList.addItemDecoration(itemDecorator)
        binding.organizationList.layoutManager = layoutManager
        binding.organizationList.adapter = organizationListAdapter

        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                organizationService.getMemberOrganizations()
            } catch (e: IOException) {
                // On an I/O failure the progress bar stays visible and the list stays empty.
                handleNetworkError(contentView, null)
                return@launch
            }

            if (!response.isSuccessful) {
                handleAPIError(contentView, this@SoundPickerActivity, response)
                return@launch
            }

            val items = response.body()!!

            // Adapter and view changes must happen on the main thread, so the result is passed
            // back from the IO dispatcher.
            withContext(Dispatchers.Main) {
                organizationListAdapter.setItems(items)
                organizationListAdapter.notifyDataSetChanged()
                binding.progressBarOrganizationList.visibility = View.GONE
                binding.emptyOrganizationList.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Rebinds every row of both lists, so each label is read again from the channel controller.
     */
    internal fun soundSelected() {
        organizationDefaultListAdapter.notifyDataSetChanged()
        organizationListAdapter.notifyDataSetChanged()
    }

}
