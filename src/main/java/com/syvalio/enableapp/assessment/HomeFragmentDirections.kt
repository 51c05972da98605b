/*
 * Supplies the argument-free navigation action from the home screen to the assessment title
 * screen; the private constructor leaves only the companion factory.
 */
package com.syvalio.enableapp.assessment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syvalio.enableapp.R

class HomeFragmentDirections private constructor() {
  companion object {
    fun actionBeginTestFragmentToTestTitleFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_beginTestFragment_to_testTitleFragment)
  }
}
