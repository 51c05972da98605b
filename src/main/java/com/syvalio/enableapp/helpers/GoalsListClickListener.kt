/*
 * Callback contract that passes the goal clicked in a list as text.
 */
package com.syvalio.enableapp.helpers

interface GoalsListClickListener {
    fun onGoalsListClicked(goal: String)
}
