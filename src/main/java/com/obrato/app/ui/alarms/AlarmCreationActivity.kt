/*
 * Builds a new alarm from a form and sends it. onCreate wires the fields and keeps the send button
 * disabled until an organization is picked. Picking one resets every organization-bound value and
 * starts six parallel loads through load, which runs each request on the IO dispatcher and hands
 * the body to its callback on the main thread. Each Selection keeps the entries its field offers
 * and a copied list of the confirmed choice. On send, createAlarm reads those choices, the event
 * text, address, coordinates, mode and optional close time into one request, and returns null or a
 * message for the user.
 */
package com.obrato.app.ui.alarms

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obrato.app.R
import com.obrato.app.databinding.ActivityAlarmCreationBinding
import com.obrato.app.services.AddressPrediction
import com.obrato.app.services.AlarmCreation
import com.obrato.app.services.AlarmCreationOptionalContent
import com.obrato.app.services.AlarmCreationResources
import com.obrato.app.services.AlarmCreationResourcesLabel
import com.obrato.app.services.AlarmService
import com.obrato.app.services.Event
import com.obrato.app.services.GeoService
import com.obrato.app.services.LabelType
import com.obrato.app.services.ObraToError
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationService
import com.obrato.app.services.RBACService
import com.obrato.app.services.TextTemplate
import com.obrato.app.services.UserService
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import com.obrato.app.services.isAuthorizedForServiceInOrganization
import com.obrato.app.ui.data.address.AddressAutoCompleteAdapter
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.data.multiselect.MultiSelectDialog
import com.obrato.app.ui.data.multiselect.MultiSelectModel
import com.obrato.app.ui.dialogs.ProgressDialog
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Sends a new alarm. The organizations offered are those where the user may post alarms; choosing
 * one loads its open events, text templates, scenarios, units, labels and users.
 */
class AlarmCreationActivity : AppCompatActivity() {

    /**
     * View binding of the layout; it is assigned in onCreate before any listener or Selection
     * reads a field from it.
     */
    lateinit var binding: ActivityAlarmCreationBinding

    /**
     * Used once, to log create_alarm after a successful send.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Each service is created on first use from its own getRetrofit(this) call, so none of them is
     * built while onCreate has not yet run.
     */
    private val alarmService: AlarmService by lazy { getRetrofit(this).create(AlarmService::class.java) }
    private val geoService: GeoService by lazy { getRetrofit(this).create(GeoService::class.java) }
    private val organizationService: OrganizationService by lazy { getRetrofit(this).create(OrganizationService::class.java) }
    private val rbacService: RBACService by lazy { getRetrofit(this).create(RBACService::class.java) }
    private val userService: UserService by lazy { getRetrofit(this).create(UserService::class.java) }

    /**
     * The organization picked in the dropdown, or null before any pick; createAlarm refuses to
     * send without it. Its id is also what late replies in selectOrganization are checked against.
     */
    private var organization: Organization? = null
    /**
     * Open events of the current organization; createAlarm looks the event field's trimmed text up
     * among their names.
     */
    private var events: List<Event> = listOf()
    /**
     * Templates of the current organization; the template button is enabled only while this list
     * is non-empty.
     */
    private var textTemplates: List<TextTemplate> = listOf()
    /**
     * Close time chosen for the event, or null while the switch is off; createAlarm sends it as
     * scheduledEndTime.
     */
    private var eventCloseTime: Instant? = null

    /**
     * The entries one resource field offers and the ones chosen in it. selected holds copies, so
     * ticks and amounts of a cancelled dialog do not count.
     */
    private inner class Selection(val input: TextInputLayout, @StringRes val title: Int, val askForAmount: Boolean) {
        /**
         * Entries offered in the dialog. The dialog edits their selected flag and amount in place,
         * which is why show resets them from selected first.
         */
        var models = ArrayList<MultiSelectModel>()
        /**
         * createAlarm reads ids from here and, for labels, the amounts too.
         */
        var selected: List<MultiSelectModel> = listOf()

        /**
         * Replaces the offered entries and clears the choice and the field text;
         * selectOrganization calls it with an empty list to wipe the previous organization's
         * entries.
         */
        fun set(entries: List<MultiSelectModel>) {
            models = ArrayList(entries)
            select(listOf())
        }

        /**
         * The copies keep later edits of the dialog's models out of the confirmed choice. Names
         * are joined with a comma and a space, so entries A and B show as "A, B".
         */
        fun select(entries: List<MultiSelectModel>) {
            selected = entries.map { it.copy() }
            input.editText?.setText(selected.joinToString(", ") { it.name })
        }

        /**
         * Syncs each model to the last confirmed choice by id before opening: a tick or amount
         * left by a cancelled dialog is undone. An entry that is not chosen keeps whatever amount
         * it last had.
         */
        fun show() {
            models.forEach { model ->
                val chosen = selected.firstOrNull { it.id == model.id }
                model.selected = chosen != null
                // Copies the confirmed amount back, so the dialog opens with the amount that was
                // last submitted.
                chosen?.let { model.amount = it.amount }
            }
            // The title resource id becomes part of the fragment tag, so each of the four fields
            // gets its own tag.
            MultiSelectDialog()
                .title(getString(title))
                .positiveText(getString(R.string.dialog_done))
                .negativeText(getString(R.string.dialog_cancel))
                .askForAmount(askForAmount)
                .multiSelectList(models)
                .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                    // Only a submit replaces the choice, and select stores copies of the submitted
                    // entries.
                    override fun onSelected(selectedEntries: ArrayList<MultiSelectModel>) {
                        select(selectedEntries)
                    }

                    // A cancel leaves selected as it was; the next show resets the models from it.
                    override fun onCancel() {

                    }
                })
                .show(supportFragmentManager, "picker_$title")
        }
    }

    /**
     * Built in onCreate once the binding exists, because each one holds its input field.
     */
    private lateinit var scenarios: Selection
    private lateinit var units: Selection
    private lateinit var labels: Selection
    private lateinit var users: Selection

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAlarmCreationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)

        // Only the labels field asks for an amount per entry; createAlarm sends that amount with
        // each label id.
        scenarios = Selection(binding.inputScenarios, R.string.alarm_creation_scenarios, false)
        units = Selection(binding.inputUnits, R.string.alarm_creation_units, false)
        labels = Selection(binding.inputLabels, R.string.alarm_creation_labels, true)
        users = Selection(binding.inputUsers, R.string.alarm_creation_users, false)
        // A tap on a field's text opens that field's dialog.
        listOf(scenarios, units, labels, users).forEach { selection ->
            selection.input.editText?.setOnClickListener { selection.show() }
        }

        // Nothing can be sent before an organization is chosen.
        binding.buttonExecute.isEnabled = false
        // The template button also waits until the chosen organization has at least one template.
        binding.buttonTextTemplate.isEnabled = false
        // Fills the organization dropdown asynchronously; until it arrives the dropdown offers
        // nothing.
        loadOrganizations()

        // Items are the Organization objects placed in the adapter by loadOrganizations, hence the
        // cast.
        binding.dropdownOrganization.setOnItemClickListener { parent, _, position, _ ->
            selectOrganization(parent.getItemAtPosition(position) as Organization)
        }

        // Lists the template names; a tap replaces the whole message text with that template's
        // message.
        binding.buttonTextTemplate.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(R.string.alarm_creation_text_templates)
                .setItems(textTemplates.map { it.name }.toTypedArray()) { _, which ->
                    binding.inputMessage.editText?.setText(textTemplates[which].message)
                }
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
        }

        // Users are not chosen one by one while all users are alerted.
        binding.switchAllUsers.setOnCheckedChangeListener { _, isChecked ->
            binding.inputUsers.isEnabled = !isChecked
        }

        // A chosen address is geocoded and its coordinates fill the latitude and longitude fields.
        binding.inputAddress.setAdapter(AddressAutoCompleteAdapter(this))
        // Adapter items are AddressPrediction objects, and only their description is used.
        binding.inputAddress.setOnItemClickListener { parent, _, position, _ ->
            val address = (parent.getItemAtPosition(position) as AddressPrediction).description
            // Passing false sets the text without filtering again, so the suggestion list is not
            // refiltered for the chosen address.
            binding.inputAddress.setText(address, false)
            // The coordinates arrive later through load and overwrite whatever the latitude and
            // longitude fields hold.
            geocode(address)
        }

        // Turning the switch on opens the pickers; turning it off forgets the time and restores
        // the plain label.
        binding.switchEventCloseTime.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                pickEventCloseTime()
            } else {
                eventCloseTime = null
                binding.switchEventCloseTime.text = getString(R.string.alarm_creation_event_close_time)
            }
        }

        // Sending runs on the IO dispatcher behind a progress dialog. The result is handled back
        // on the main thread, where the dialog is dismissed whatever the outcome.
        binding.buttonExecute.setOnClickListener {
            val progressDialog = ProgressDialog.show(this)

            CoroutineScope(Dispatchers.IO).launch {
                val errorMessage = createAlarm()

                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    if (errorMessage == null) {
                        firebaseAnalytics.logEvent("create_alarm", null)
                        // The alarm list reloads on this broadcast, so the new alarm shows up.
                        sendBroadcast(Intent("alarmAnswered").setPackage(applicationContext.packageName))
                        Toast.makeText(applicationContext, R.string.alarm_creation_success, Toast.LENGTH_LONG).show()
                        // Only a successful send closes the screen; after a failure the form keeps
                        // its input for another try.
                        finish()
                    } else {
                        // The message comes from createAlarm: a network error, the server's own
                        // message, or the generic error.
                        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Runs the call off the main thread and hands a successful body to onLoaded on the main thread;
     * errors are shown to the user.
     */
    private fun <T> load(call: suspend () -> Response<T>, onLoaded: (T) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // Only IOException is caught; a reply with a non-success status goes to handleAPIError
            // instead of onLoaded.
            val response = try {
                call()
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    handleNetworkError(this@AlarmCreationActivity.contentView, null)
                }
                // Returning skips onLoaded, so whatever the callback would set keeps its previous
                // value.
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    onLoaded(response.body()!!)
                } else {
                    handleAPIError(this@AlarmCreationActivity.contentView, this@AlarmCreationActivity, response)
                }
            }
        }
    }

    /**
     * Offers the active organizations in which the user's roles allow posting alarms.
     */
    private fun loadOrganizations() {
        // The loads are chained: roles are requested only after the organization list has arrived,
        // and inactive organizations are removed before the role check.
        load({ organizationService.getAllOrganizations() }) { allOrganizations ->
            val organizations = allOrganizations.filter { it.state != "inactive" }
            load({ rbacService.getUsersRoles() }) { roles ->
                val allowedOrganizations = organizations.filter {
                    // An organization stays only if the roles allow the post action of the alarm
                    // service in it.
                    isAuthorizedForServiceInOrganization("alarm", "post", it.id, roles)
                }
                binding.dropdownOrganization.setAdapter(ArrayAdapter(this, R.layout.dropdown_menu_item, allowedOrganizations))
            }
        }
    }

    /**
     * Choices made for the previous organization are cleared, so resources of another
     * organization cannot be sent. Replies arriving after another organization was chosen are
     * dropped.
     */
    private fun selectOrganization(selected: Organization) {
        organization = selected
        // Sending is possible at once, before the lists below arrive; until then the resource
        // choices are empty.
        binding.buttonExecute.isEnabled = true
        events = listOf()
        textTemplates = listOf()
        binding.buttonTextTemplate.isEnabled = false
        // Clearing the adapter removes the previous organization's events from the dropdown.
        binding.dropdownEvent.setAdapter(null)
        listOf(scenarios, units, labels, users).forEach { it.set(listOf()) }

        // The id is captured so each reply can test whether it still belongs to the current pick.
        // If organization 3 and then 5 are picked, a late reply for 3 fails isCurrent and is
        // ignored.
        val organizationID = selected.id
        val isCurrent = { organization?.id == organizationID }

        // The six loads run in parallel and may finish in any order; each callback touches only
        // its own list.
        load({ alarmService.getOpenEvents(organizationID) }) {
            if (!isCurrent()) return@load
            events = it
            binding.dropdownEvent.setAdapter(ArrayAdapter(this, R.layout.dropdown_menu_item, it))
        }
        load({ alarmService.getTextTemplates(organizationID) }) {
            if (!isCurrent()) return@load
            textTemplates = it
            binding.buttonTextTemplate.isEnabled = it.isNotEmpty()
        }
        load({ alarmService.getScenarios(organizationID) }) { list ->
            if (isCurrent()) scenarios.set(list.map { MultiSelectModel(it.id, it.name) })
        }
        load({ alarmService.getUnits(organizationID) }) { list ->
            if (isCurrent()) units.set(list.map { MultiSelectModel(it.id, it.name) })
        }
        // Labels of every type are requested; the reply wraps them in a labels list.
        load({ alarmService.getAllLabels(organizationID, LabelType.ALL.value, true) }) { list ->
            if (isCurrent()) labels.set(list.labels.map { MultiSelectModel(it.id, it.name) })
        }
        // Users are shown by the text of their toString.
        load({ userService.getUsers(organizationID) }) { list ->
            if (isCurrent()) users.set(list.map { MultiSelectModel(it.id, it.toString()) })
        }
    }

    /**
     * Fills the latitude and longitude fields from the first geocoding result. Any status other
     * than OK, or an empty result, leaves both fields unchanged, so earlier values stay.
     */
    private fun geocode(address: String) {
        load({ geoService.geoencode(address) }) { result ->
            // Only the first result is used.
            if (result.status == "OK" && result.results.isNotEmpty()) {
                val location = result.results[0].geometry.location
                binding.inputLatitude.editText?.setText(location.latitude.toString())
                binding.inputLongitude.editText?.setText(location.longitude.toString())
            }
        }
    }

    /**
     * Asks for the date and time at which the event closes; cancelling either picker turns the
     * switch off again.
     */
    private fun pickEventCloseTime() {
        // The pickers start one hour from now: at 22:30 they show today and 23:30, and at 23:30
        // both roll over to the next day at 00:30.
        val calendar = Calendar.getInstance().apply { add(Calendar.HOUR, +1) }

        // The time picker opens only after a date is set, so both values are known when the close
        // time is built.
        DatePickerDialog(this, { _, year, month, dayOfMonth ->
            TimePickerDialog(this, { _, hours, minutes ->
                val selected = Calendar.getInstance()
                // Seconds are set to zero; milliseconds keep the value that getInstance gave.
                selected.set(year, month, dayOfMonth, hours, minutes, 0)
                // Only the instant is stored here; createAlarm formats it for the request when
                // sending.
                eventCloseTime = selected.toInstant()
                // The label shows the time in the device zone as day.month.year followed by
                // 24-hour time.
                binding.switchEventCloseTime.text = getString(R.string.alarm_creation_event_close_time_at, DateTimeFormatter
                    .ofPattern("dd.MM.yyyy, HH:mm")
                    .withLocale(Locale.getDefault())
                    .withZone(ZoneId.systemDefault())
                    .format(eventCloseTime))
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).apply {
                setOnCancelListener { binding.switchEventCloseTime.isChecked = false }
                show()
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            // The date picker starts at today, so past days cannot be picked.
            datePicker.minDate = Calendar.getInstance().timeInMillis
            // Unchecking the switch triggers its listener, which clears eventCloseTime and
            // restores the label.
            setOnCancelListener { binding.switchEventCloseTime.isChecked = false }
            show()
        }
    }

    /**
     * Returns null on success, otherwise a message to show the user. A chosen open event is sent
     * by its ID; any other text in the event field names a new event.
     */
    private suspend fun createAlarm(): String? {
        // Without an organization, nothing is sent and the generic error message is returned.
        val organizationID = organization?.id ?: return getString(R.string.alarm_creation_error)
        // ISO-8601 local time with seconds and the device zone's offset, such as +01:00.
        val formatter = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
            .withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault())

        val eventText = binding.dropdownEvent.text.toString().trim()
        // The match is on the exact name after trimming. Text that matches no open event is sent
        // as a new event name, including an empty name when the field is blank.
        val event = events.firstOrNull { it.name == eventText }
        val address = binding.inputAddress.text.toString().trim()

        // Labels carry the amount entered in their dialog, while the other resources send ids
        // only. Users are sent even when allUsers is on. Coordinates that do not parse as numbers
        // become null, and an address that is blank after trimming is sent as null.
        val alarmCreation = AlarmCreation(
            alarmResources = AlarmCreationResources(
                scenarios = scenarios.selected.map { it.id },
                units = units.selected.map { it.id },
                labels = labels.selected.map { AlarmCreationResourcesLabel(amount = it.amount, labelID = it.id) },
                users = users.selected.map { it.id },
                allUsers = binding.switchAllUsers.isChecked
            ),
            eventID = event?.id,
            eventName = if (event == null) eventText else null,
            message = binding.inputMessage.editText?.text.toString(),
            mode = if (binding.radioModeStrict.isChecked) "strict" else "best_effort",
            organizationID = organizationID,
            startTime = formatter.format(Instant.now()),
            optionalContent = AlarmCreationOptionalContent(
                address = address.ifEmpty { null },
                latitude = binding.inputLatitude.editText?.text.toString().toDoubleOrNull(),
                longitude = binding.inputLongitude.editText?.text.toString().toDoubleOrNull()
            ),
            scheduledEndTime = eventCloseTime?.let { formatter.format(it) }
        )

        // Only network failures are caught here, and they become a message; the caller shows
        // whatever message comes back.
        val response = try {
            alarmService.createAlarm(alarmCreation)
        } catch (e: IOException) {
            return getString(R.string.network_error)
        }

        return if (response.isSuccessful) {
            null
        } else {
            try {
                // The body of a failed reply is read as an ObraToError and its message is
                // returned. A missing body, a missing message or malformed JSON all fall back to
                // the generic error.
                Gson().fromJson(response.errorBody()?.charStream(), ObraToError::class.java)?.message
                    ?: getString(R.string.alarm_creation_error)
            } catch (e: JsonParseException) {
                getString(R.string.alarm_creation_error)
            }
        }
    }
}
