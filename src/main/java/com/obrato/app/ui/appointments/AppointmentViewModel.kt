/*
 * Holds a fetched appointment and a loading flag that starts true, so observers see loading before
 * any result arrives.
 */
package com.obrato.app.ui.appointments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obrato.app.graphql.AppointmentQuery

class AppointmentViewModel: ViewModel() {
    val appointmentLiveData = MutableLiveData<AppointmentQuery.Appointment>()
    val loadingLiveData = MutableLiveData(true)
}
