package com.syvalio.enableapp.helpers

interface GoalsListItemClickListener {
    fun onGoalsListItemClicked(goal: Goal)
    /**
     * Passes the whole goal list together with an id in one call.
     */
    fun addGoalsClicked(goals: List<Goal>, id: Int)
}
