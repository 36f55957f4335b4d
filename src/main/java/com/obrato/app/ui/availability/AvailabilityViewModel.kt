/*
 * Keeps the user's availability state for each organization, plus a live countdown to the next
 * status change. Each load or update runs one Retrofit call on a new IO coroutine. It first posts
 * loading as true, then passes the response, or the IOException outcome, to a handler on the main
 * thread. Preferences, recurring-change flows and countdowns live in maps keyed by organization
 * ID, where 0 stands for the default, and each entry is created on first request. A Timer thread
 * recomputes every requested countdown once per second from the shared scheduled, recurring and
 * planned changes.
 */
package com.obrato.app.ui.availability

import android.content.Context
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.obrato.app.services.Availability
import com.obrato.app.services.AvailabilityChangeStatus
import com.obrato.app.services.AvailabilityService
import com.obrato.app.services.AvailabilityServiceSimple
import com.obrato.app.services.AvailabilityUpdate
import com.obrato.app.services.GeofenceAvailabilityManagement
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationService
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.services.UserOrganizationAvailability
import com.obrato.app.services.filterRecurringChangesInsideScheduledJobs
import com.obrato.app.services.getRetrofit
import com.obrato.app.ui.availability.list.RecurringAvailabilityPagingSource
import com.obrato.app.ui.availability.list.ScheduledAvailabilityPagingSource
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import retrofit2.Response

/**
 * The paging source factories capture the context, so it stays referenced for as long as the
 * pagers live.
 */
class AvailabilityViewModel(context: Context) : ViewModel() {
    private val organizationService = getRetrofit(context).create(OrganizationService::class.java)
    private val availabilityService = getRetrofit(context).create(AvailabilityService::class.java)
    private val availabilityServiceSimple = getRetrofit(context).create(AvailabilityServiceSimple::class.java)

    private val geofenceAvailabilityManagement = GeofenceAvailabilityManagement(context)

    /**
     * The setters are private, so observers always hold the same LiveData objects, though values
     * can still be set through them.
     */
    var organizations: MutableLiveData<List<Organization>> = MutableLiveData()
        private set
    var loading: MutableLiveData<Boolean> = MutableLiveData()
        private set

    // Availability Preference for all organizations
    // 0 means default preference
    // All other values are organizationIDs
    // Read by the countdown timer's thread too, so the maps and lists it reads are concurrent.
    internal var availabilityPreference: ConcurrentHashMap<Int, MutableLiveData<Boolean>> = ConcurrentHashMap()
    /**
     * Holds only organizations with an explicit override; hasOverriddenAvailability scans it
     * linearly for a matching ID.
     */
    internal var organizationAvailabilities: List<UserOrganizationAvailability> = listOf()

    /**
     * A null value means no planning is loaded; the countdown then has no planned candidate.
     */
    var availabilityPlanning: MutableLiveData<Availability> = MutableLiveData()
        private set
    /**
     * All collectors share one pager: cachedIn keeps loaded pages in viewModelScope, so a
     * collector that starts later gets the cached pages instead of a fresh first load of 20.
     */
    val scheduledAvailabilityChanges = AvailabilityViewModelScheduledChangesFlow(
        Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false, initialLoadSize = 20),
            pagingSourceFactory = { ScheduledAvailabilityPagingSource(context) }
        ).flow,
        this
    ).cachedIn(viewModelScope)
    /**
     * Holds one cached flow per organization ID, built lazily by getRecurringAvailabilityChanges.
     */
    private val recurringAvailabilityChanges = ArrayMap<Int, Flow<PagingData<RecurringAvailabilityChange>>>()

    // Needed for time until change calculation
    internal val changesScheduled = CopyOnWriteArrayList<ScheduledAvailabilityChange>()
    /**
     * Keyed like availabilityPreference. A missing key and an empty list both mean no recurring
     * changes in hasTimeBasedChanges, but only a missing key lets calculateTimeUntilChange return
     * early.
     */
    internal val changesRecurring = ConcurrentHashMap<Int, MutableList<RecurringAvailabilityChange>>()

    private var timer: Timer? = null
    /**
     * Each value pairs the status the next change switches to with the remaining time as HH:MM:SS,
     * or is null when no change is pending. Only IDs passed to getTimeUntilChange get an entry.
     */
    private val timeUntilChange = ConcurrentHashMap<Int, MutableLiveData<Pair<Boolean, String>>>()

    init {
        // Add default preference
        availabilityPreference[0] = MutableLiveData()

        // Starts three independent requests; each sets loading to true, and their completions can
        // arrive in any order.
        load()
        // The timer runs for the whole life of the view model; only onCleared stops it.
        setupTimeUntilChangeTimer()
    }

    fun load() {
        loadOrganizations()
        loadAvailability()
        loadPlannedUserAvailability()
    }

    /**
     * Unlike loadAvailability, every HTTP status reaches applyOrganizations; only an IOException
     * takes the separate path.
     */
    private fun loadOrganizations() {
        loading.postValue(true)

        CoroutineScope(Dispatchers.IO).launch {
            val response: Response<List<Organization>> = try {
                organizationService.getMemberOrganizations()
            } catch (e: IOException) {
                withContext(Dispatchers.Main) { hideLoadingAfterOrganizations() }
                return@launch
            }

            withContext(Dispatchers.Main) { applyOrganizations(response) }
        }
    }

    internal fun loadAvailability() {
        loading.postValue(true)

        CoroutineScope(Dispatchers.IO).launch {
            val response: Response<List<UserOrganizationAvailability>> = try {
                availabilityService.getUserAvailability()
            } catch (e: IOException) {
                withContext(Dispatchers.Main) { hideAvailabilityLoading() }
                return@launch
            }
            // Only a 2xx reply is applied; any other status, like an IOException, takes a path
            // that does not call applyOrganizationAvailabilities.
            if (!response.isSuccessful) {
                withContext(Dispatchers.Main) { hideLoadingAfterRequest() }
                return@launch
            }

            withContext(Dispatchers.Main) { applyOrganizationAvailabilities(response) }
        }
    }

    internal fun loadPlannedUserAvailability() {
        loading.postValue(true)

        CoroutineScope(Dispatchers.IO).launch {
            val response: Response<Availability> = try {
                availabilityServiceSimple.getAvailability()
            } catch (e: IOException) {
                withContext(Dispatchers.Main) { hideLoadingForPlannedAvailability() }
                return@launch
            }

            withContext(Dispatchers.Main) {
                // Only exactly 200 applies the planning; other 2xx codes such as 204 fall to the
                // else branch, as does every error except 404.
                when (response.code()) {
                    200 -> applyPlannedUserAvailability(response)
                    // A missing planning (404) clears the current one
                    404 -> clearPlannedAvailability()
                    else -> hideLoadingForPlannedAvailability()
                }
            }
        }
    }

    /**
     * A cached entry is returned as is. A new entry for an unknown ID is seeded once with the
     * default's current value (null if the default has none yet) and stored, so later calls return
     * that same object; the entry does not follow later changes of the default by itself.
     */
    fun getAvailabilityPreference(organizationID: Int): LiveData<Boolean> {
        // Check if preference is available
        if (availabilityPreference.containsKey(organizationID))
            return availabilityPreference[organizationID]!!

        // Use the default preference if available
        val value = MutableLiveData<Boolean>(availabilityPreference[0]?.value)
        availabilityPreference[organizationID] = value
        return value
    }

    /**
     * The default (0) never counts as overridden; any other ID counts exactly when
     * organizationAvailabilities has an entry with that ID.
     */
    fun hasOverriddenAvailability(organizationID: Int): Boolean {
        if (organizationID == 0) return false

        for (userAvailability in organizationAvailabilities)
            if (userAvailability.organizationID == organizationID)
                return true

        return false
    }

    /**
     * The first call for an ID fixes its context and ID in the paging source factory; later calls
     * for that ID return the cached flow and ignore their context argument.
     */
    fun getRecurringAvailabilityChanges(context: Context, organizationID: Int): Flow<PagingData<RecurringAvailabilityChange>> {
        // Check if recurring changes are already available
        if (!recurringAvailabilityChanges.containsKey(organizationID)) {
            // Create flow
            // Cache in view model scope
            // Add to recurring changes list
            recurringAvailabilityChanges[organizationID] = RecurringAvailabilityChangesFlow(
                Pager(
                    config = PagingConfig(pageSize = 20, enablePlaceholders = false, initialLoadSize = 20),
                    pagingSourceFactory = { RecurringAvailabilityPagingSource(context, organizationID) }
                ).flow,
                this,
                organizationID
            ).cachedIn(viewModelScope)
        }

        // Return flow of recurring changes
        return recurringAvailabilityChanges[organizationID]!!
    }

    fun setAvailability(newStatus: Boolean, organizationID: Int) {
        loading.postValue(true)

        CoroutineScope(Dispatchers.IO).launch {
            val response: Response<Void> = try {
                availabilityService.setUserAvailability(
                    UserOrganizationAvailability(
                        organizationID = organizationID,
                        preference = newStatus
                    )
                )
            } catch (e: IOException) {
                withContext(Dispatchers.Main) { stopLoadingAfterSet() }
                return@launch
            }

            // On success the availability and the planning are reloaded, and those reloads clear
            // the loading flag themselves. The same applies to the duration variant.
            withContext(Dispatchers.Main) { handleSetAvailabilityResponse(response) }
        }
    }

    /**
     * Sends only a duration, with no organization ID, through the simple service.
     */
    fun setAvailability(duration: Int) {
        loading.postValue(true)

        CoroutineScope(Dispatchers.IO).launch {
            val response: Response<Void> = try {
                availabilityServiceSimple.setAvailability(AvailabilityUpdate(duration))
            } catch (e: IOException) {
                withContext(Dispatchers.Main) { stopLoadingAfterSetRetry() }
                return@launch
            }

            withContext(Dispatchers.Main) { handleSetAvailabilityRetryResponse(response) }
        }
    }

    fun resetAvailability(organizationID: Int) {
        loading.postValue(true)

        CoroutineScope(Dispatchers.IO).launch {
            val response: Response<Void> = try {
                availabilityService.removeUserOrganizationAvailability(organizationID)
            } catch (e: IOException) {
                withContext(Dispatchers.Main) { stopLoadingAfterReset() }
                return@launch
            }
            withContext(Dispatchers.Main) { handleResetAvailabilityResponse(response) }
        }
    }

    /**
     * For the default (0) the result is true when any scheduled change exists, the default's
     * recurring list is non-empty, or a planning is loaded; the negated AND is that OR. For other
     * organizations only their own recurring list counts, since scheduled changes and the planning
     * are not kept per organization.
     */
    fun hasTimeBasedChanges(organizationID: Int): Boolean {
        if (organizationID == 0) {
            // Check if the default organization is related
            return changesScheduled.isNotEmpty() || !(changesRecurring[0].isNullOrEmpty() && availabilityPlanning.value == null)
        } else {
            // Check if any recurring change exists
            return !changesRecurring[organizationID].isNullOrEmpty()
        }
    }

    /**
     * True exactly when a geofence is stored for this ID.
     */
    fun hasGeofenceBasedChanges(organizationID: Int): Boolean {
        return geofenceAvailabilityManagement.getGeofence(organizationID) != null
    }

    /**
     * The first value is computed synchronously on the caller's thread; after that, the timer's
     * next tick posts fresh values within a second.
     */
    fun getTimeUntilChange(organizationID: Int): LiveData<Pair<Boolean, String>> {
        // Check if time until change is available
        if (timeUntilChange.containsKey(organizationID))
            return timeUntilChange[organizationID]!!

        val value = MutableLiveData<Pair<Boolean, String>>(calculateTimeUntilChange(organizationID))
        timeUntilChange[organizationID] = value
        return value
    }

    /**
     * Runs on the Timer thread, so values go out with postValue; if several posts land before the
     * main thread runs, observers see only the last. Iterating the concurrent key set tolerates
     * IDs being added meanwhile.
     */
    internal fun updateTimeUntilChange() {
        for (organizationID in timeUntilChange.keys) {
            timeUntilChange[organizationID]?.postValue(calculateTimeUntilChange(organizationID))
        }
    }

    private fun setupTimeUntilChangeTimer() {
        // Create new timer
        timer = Timer()
        // A delay of 0 makes the first tick run at once; with fixed-rate scheduling, a late tick
        // is followed by quicker ones to keep the average at one per second.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                updateTimeUntilChange()
            }
        }, 0, 1000)
    }

    override fun onCleared() {
        // The countdown's thread ends with the screen's view model.
        timer?.cancel()
    }

    /**
     * Picks the earliest pending change whose target status differs from the current one, across
     * three sources. Returns null when the organization has no known status, no source has data,
     * or no candidate is found.
     */
    private fun calculateTimeUntilChange(organizationID: Int): Pair<Boolean, String>? {
        val currentStatus = getAvailabilityPreference(organizationID).value ?: return null
        val changePlanned = availabilityPlanning.value
        // Copies of the shared lists, so the loops below iterate fixed lists while the originals
        // may change.
        val changesScheduled = changesScheduled.toList()
        val changesRecurring = changesRecurring[organizationID]?.toList()

        // Check if changes are planned
        if (changePlanned == null && changesRecurring == null && changesScheduled.isEmpty())
            // Only a missing recurring entry counts as no data here; an empty list carries on and
            // ends at the null check further down.
            return null

        val changesRecurringFiltered = changesRecurring?.let {
            filterRecurringChangesInsideScheduledJobs(
                it,
                changesScheduled
            )
        }

        // Calculate change time and status
        var changeStatus: Boolean? = null
        var changeTime: Instant? = null
        // Check if planned changed is taking priority
        if (!currentStatus && changePlanned != null) {
            // The planning gives a candidate only while the user is unavailable: it switches to
            // available at start plus duration in minutes, so a 10:00 start with a duration of 90
            // gives 11:30.
            changeStatus = true
            changeTime = changePlanned.startTime.plus(changePlanned.duration.toLong(), ChronoUnit.MINUTES)
        }

        // Check for scheduled changes
        for (change in changesScheduled) {
            // Check for new change
            if (change.changeStatusAsBoolean() != currentStatus && (changeTime == null || !change.changeTime.isAfter(changeTime))) {
                // The "not after" test keeps the earliest candidate, and on equal times a later
                // change in the list replaces an earlier one. With current status true, changes to
                // false at 12:00 and then at 11:00 leave 11:00 as the candidate.
                changeStatus = change.changeStatus == AvailabilityChangeStatus.AVAILABLE
                changeTime = change.changeTime
            }
        }

        // Check for recurring changes
        if (changesRecurringFiltered != null) {
            // Recurring changes compete with the winner so far under the same rules, using each
            // change's nextChangeDate, and must also be active.
            for (change in changesRecurringFiltered) {
                // Check if event is active
                // Check if time until change is less than previously
                // Check if recurring event status is different to current status
                if (
                    change.active
                    && change.changeStatusAsBoolean() != currentStatus
                    && (changeTime == null || !change.nextChangeDate().isAfter(changeTime))
                ) {
                    changeStatus = change.changeStatus == AvailabilityChangeStatus.AVAILABLE
                    changeTime = change.nextChangeDate()
                }
            }
        }

        // Every branch sets both values together, so they are null together when no source
        // produced a candidate.
        if (changeTime == null || changeStatus == null)
            return null

        // Calculate time fro change
        val timeLeft = Duration.between(Instant.now(), changeTime)
        // Check for valid time
        if (timeLeft.getSeconds() <= 0) {
            // Time for change is already reached
            // Remove all scheduled changes which will change the status
            this.changesScheduled.removeIf {
                it.changeTime.isBefore(Instant.now())
            }
            // Once the change time is reached, scheduled changes already in the past are pruned
            // from the shared list and status and planning are reloaded. This tick still formats
            // and returns the pair chosen above, with whatever remainder timeLeft holds.
            loadAvailability()
            loadPlannedUserAvailability()
        }
        // Hours are not wrapped at 24, while minutes and seconds wrap at 60: 3725 s gives
        // "01:02:05" and 90000 s gives "25:00:00".
        val timeUntilChange: String = String.format(
            "%02d:%02d:%02d",
            timeLeft.toHours(),
            timeLeft.toMinutes() % 60,
            timeLeft.getSeconds() % 60 % 60
        )

        // Return remaining time as string
        return Pair(changeStatus, timeUntilChange)
    }
}
