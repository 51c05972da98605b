package com.syvalio.enableapp.helpers

/**
 * Mutating types or added changes equals and hashCode of the same instance.
 */
data class Goals(
    val id: Int,
    val name: String,
    var types: List<GoalTypes>,
    var added: Boolean
    /*
    id, name, list of goal type. boolean for whether it has been added
     */
)
