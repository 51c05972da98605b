/*
 * Wraps the only navigation action that leaves the email screen as NavDirections, which a caller
 * passes to a NavController to reach the gender screen.
 */
package com.syvalio.enableapp.registration.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.syvalio.enableapp.R

/**
 * Navigation actions from the email screen; it only leads to the gender screen.
 */
class EmailFragmentDirections private constructor() {
  companion object {
    fun actionEmailFragmentToGenderFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_emailFragment_to_genderFragment)
  }
}
