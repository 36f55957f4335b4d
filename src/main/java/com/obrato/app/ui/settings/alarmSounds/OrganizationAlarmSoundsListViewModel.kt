/*
 * Holds one organization's alarm sound screen state, which the activity fills by posting: a
 * loading flag that starts true, the severities, level-to-sound names, and the default sound name.
 */
package com.obrato.app.ui.settings.alarmSounds

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obrato.app.services.EventSeverity

class OrganizationAlarmSoundsListViewModel : ViewModel() {
    val loadingLiveData = MutableLiveData(true)
    val organizationSeveritiesLiveData = MutableLiveData<List<EventSeverity>>()
    val severitySoundsLiveData = MutableLiveData<Map<Int, String>>()
    val defaultOrganizationSoundName = MutableLiveData<String>()
}
