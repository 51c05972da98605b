/*
 * Supplies the argument-free navigation action from the assessment title screen to the question
 * screen; the private constructor leaves only the companion factory.
 */
package com.syvalio.enableapp.assessment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syvalio.enableapp.R

class AssessmentTitleFragmentDirections private constructor() {
  companion object {
    fun actionTestTitleFragmentToQuestionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_testTitleFragment_to_questionFragment)
  }
}
