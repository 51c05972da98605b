/*
 * Supplies NavDirections for GoalsListFragment's two navigation actions, each an
 * ActionOnlyNavDirections with no arguments that wraps a navigation-graph action id.
 */
package com.syvalio.enableapp.goals.goalsList

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syvalio.enableapp.R

class GoalsListFragmentDirections private constructor() {
    companion object {
        fun actionGoalsListFragmentToGoalsListItemFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_goalsListFragment_to_goalsListItemFragment)

        fun actionGoalsListFragmentToGoalsListItemDetailFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_goalsListFragment_to_goalsListItemDetailFragment)
    }
}
