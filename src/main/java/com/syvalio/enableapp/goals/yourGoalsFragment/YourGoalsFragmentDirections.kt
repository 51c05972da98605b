/*
 * Builds the two navigation actions this screen uses, one to goal creation and one to the goals
 * list; each carries only an action id and no arguments.
 */
package com.syvalio.enableapp.goals.yourGoalsFragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syvalio.enableapp.R

class YourGoalsFragmentDirections private constructor() {
  companion object {
    fun actionGoalsFragmentToCreateNewGoalsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_goalsFragment_to_createNewGoalsFragment)

    fun actionGoalsFragmentToGoalsListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_goalsFragment_to_goalsListFragment)
  }
}
