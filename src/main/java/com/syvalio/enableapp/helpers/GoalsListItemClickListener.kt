package com.syvalio.enableapp.helpers

interface GoalsListItemClickListener {
    fun onGoalsListItemClicked(goal: Goal)
    /**
     * Passes the whole goal list together with a position in it in one call.
     */
    fun addGoalsClicked(goals: List<Goal>, position: Int)
}
