/*
 * Navigation directions out of the goals list screen: each factory wraps one navigation-graph
 * action id in an ActionOnlyNavDirections that carries no arguments.
 */
package com.syvalio.enableapp.goals.goalsListItem

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syvalio.enableapp.R

class GoalsListItemFragmentDirections private constructor() {
  companion object {
    fun actionGoalsListItemFragmentToGoalsListItemDetailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_goalsListItemFragment_to_goalsListItemDetailFragment)

    fun actionGoalsListItemFragmentToGoalsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_goalsListItemFragment_to_goalsFragment)
  }
}
