/*
 * Navigation helper that returns the action from the create-new-goals screen to the goals list,
 * carrying no arguments.
 */
package com.syvalio.enableapp.goals.createNewGoals

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syvalio.enableapp.R

class CreateNewGoalsFragmentDirections private constructor() {
  companion object {
    fun actionCreateNewGoalsFragmentToGoalsListFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_createNewGoalsFragment_to_goalsListFragment)
  }
}
