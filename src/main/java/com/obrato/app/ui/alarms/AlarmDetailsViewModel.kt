package com.obrato.app.ui.alarms

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.services.AlarmSettings

/**
 * Kept by ViewModelProvider across configuration changes; the activity still reloads the alarm in
 * onCreate.
 */
class AlarmDetailsViewModel : ViewModel() {
    /**
     * Stays null until an alarm has been loaded.
     */
    val alarmLiveData = MutableLiveData<AlarmQuery.Alarm>()
    /**
     * Starts true so the screen shows loading before the first fetch completes.
     */
    val loadingLiveData = MutableLiveData(true)
    /**
     * Settings of the alarm's organization, loaded after the alarm; null until then.
     */
    val alarmSettingsLiveData = MutableLiveData<AlarmSettings>()
    /**
     * ID of the file being downloaded, -1 while none is.
     */
    val downloadingFile = MutableLiveData(-1)
}
