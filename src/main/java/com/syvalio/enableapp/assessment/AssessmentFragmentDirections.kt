/*
 * Supplies the navigation action from the question fragment to the begin-test fragment; the
 * private constructor leaves only the companion factory usable.
 */
package com.syvalio.enableapp.assessment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syvalio.enableapp.R

class AssessmentFragmentDirections private constructor() {
  companion object {
    fun actionQuestionFragmentToBeginTestFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_questionFragment_to_beginTestFragment)
  }
}
