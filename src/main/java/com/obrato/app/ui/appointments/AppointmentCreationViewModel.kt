/*
 * Holds the state of an appointment-creation form as LiveData fields that a UI can observe and
 * set, with defaults fixed when the ViewModel is built. Loaded organizations, users and labels sit
 * beside the user's picks. Each pick refers to users and labels by Int ids, not by the objects.
 */
package com.obrato.app.ui.appointments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obrato.app.services.Label
import com.obrato.app.services.Organization
import com.obrato.app.services.User
import com.obrato.app.services.Weekday
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

class AppointmentCreationViewModel : ViewModel() {
    val organizationsLiveData = MutableLiveData<List<Organization>>()
    val selectedOrganizationID = MutableLiveData<Int>()
    val usersLiveData = MutableLiveData<List<User>>()
    val labelsLiveData = MutableLiveData<List<Label>>()
    val appointmentName = MutableLiveData("")
    val appointmentDescription = MutableLiveData("")
    /**
     * Both selections start as empty lists, not null, so observers can iterate them at once.
     */
    val appointmentSelectedUsers = MutableLiveData<List<Int>>(emptyList())
    val appointmentSelectedLabels = MutableLiveData<List<Int>>(emptyList())
    val appointmentLabelParticipantSync = MutableLiveData(false)
    val appointmentStartDate = MutableLiveData(Instant.now())
    /**
     * This reads Instant.now() separately from the start date, so the default gap can be a few
     * moments over 30 minutes.
     */
    val appointmentEndDate = MutableLiveData(Instant.now().plus(30, ChronoUnit.MINUTES))
    val appointmentNotificationDate = MutableLiveData(Instant.now())
    val appointmentRecurrencePreset = MutableLiveData(RecurrencePreset.ONCE)
    /**
     * The custom amount ("3") and the end count ("10") are strings, so they must be parsed before
     * any arithmetic.
     */
    val appointmentRecurrenceCustomAmount = MutableLiveData("3")
    val appointmentRecurrenceCustomUnit = MutableLiveData(RecurrenceCustomUnit.DAILY)
    val appointmentRecurrenceWeekDays =
        MutableLiveData(listOf(Weekday.dayOfWeekToWeekday(Instant.now().atZone(ZoneId.systemDefault()).dayOfWeek)))
    val appointmentRecurrenceMonthDay = MutableLiveData(RecurrenceMonthDay.DATE)
    val appointmentRecurrenceEnd = MutableLiveData(RecurrenceEnd.NEVER)
    val appointmentRecurrenceEndDate =
        MutableLiveData(Instant.now().plus(30, ChronoUnit.DAYS))
    val appointmentRecurrenceEndCount = MutableLiveData("10")
}
