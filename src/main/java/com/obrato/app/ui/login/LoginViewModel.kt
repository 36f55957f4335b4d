/*
 * Holds a LiveData flag for whether login must ask for MFA.
 */
package com.obrato.app.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LoginViewModel: ViewModel() {
    val askForMFA: MutableLiveData<Boolean> = MutableLiveData()
}
