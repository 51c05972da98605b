/*
 * Wraps the name-to-email action as argument-free NavDirections; the private constructor leaves
 * only the companion factory.
 */
package com.syvalio.enableapp.registration.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.syvalio.enableapp.R

class NameFragmentDirections private constructor() {
  companion object {
    fun actionNameFragmentToEmailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nameFragment_to_emailFragment)
  }
}
