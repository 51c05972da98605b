package com.syvalio.enableapp.registration

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

// RegistrationViewModel
// shared by registration fragments, collects registration info
// defaults to blank
class RegistrationViewModel : ViewModel() {
    /**
     * Every field starts as an empty string until its step stores an entry.
     */
    val userName = MutableLiveData("")
    val userEmail = MutableLiveData("")
    val userGender =  MutableLiveData("")
    val userDob = MutableLiveData("")
    val userLocation = MutableLiveData("")
}
