package com.syvalio.enableapp.helpers

/**
 * Equality and hashCode include goals and added, so changing either changes both.
 */
data class GoalTypes(
    val name: String,
    var goals: List<Goal>,
    var added: Boolean
    /*
    type name, list of goals, boolean for whether it has been added
     */
)
