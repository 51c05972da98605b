/*
 * Wraps the gender-to-date-of-birth action as argument-free NavDirections; the private constructor
 * leaves only the companion factory.
 */
package com.syvalio.enableapp.registration.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.syvalio.enableapp.R

class GenderFragmentDirections private constructor() {
  companion object {
    fun actionGenderFragmentToDobFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_genderFragment_to_dobFragment)
  }
}
