/*
 * Builds the argument-free NavDirections that DobFragment uses to reach the location fragment; the
 * private constructor leaves only the companion factory.
 */
package com.syvalio.enableapp.registration.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.syvalio.enableapp.R

class DobFragmentDirections private constructor() {
  companion object {
    fun actionDobFragmentToLocationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dobFragment_to_locationFragment)
  }
}
