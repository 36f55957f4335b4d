/*
 * Holds the alarm sound list state as LiveData: a loading flag that starts true, a list of
 * organizations, and two maps keyed by Int, one of severity lists and one of sound names.
 */
package com.obrato.app.ui.settings.alarmSounds

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obrato.app.services.EventSeverity
import com.obrato.app.services.Organization

class AlarmSoundsListViewModel : ViewModel() {
    val loadingLiveData = MutableLiveData(true)
    val organizationsLiveData = MutableLiveData<List<Organization>>()
    val organizationsSeveritiesLiveData = MutableLiveData<Map<Int, List<EventSeverity>>>()
    val soundsLiveData = MutableLiveData<Map<Int, String>>()
}
