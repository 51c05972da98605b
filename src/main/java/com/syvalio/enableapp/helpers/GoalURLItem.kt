package com.syvalio.enableapp.helpers

/**
 * Both fields are read-only; equality compares link text and link together.
 */
data class GoalURLItem(
    val linkText: String,
    val link: String
    /*
        text for link and goal link
         */

)
