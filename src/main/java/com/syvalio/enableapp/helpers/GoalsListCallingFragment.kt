package com.syvalio.enableapp.helpers

/**
 * Reordering entries changes their ordinal values, which any ordinal-based check relies on.
 */
enum class GoalsListCallingFragment {
    YourGoalsFragment,
    CreateNewGoalsFragment
    /*
    identify which fragment is calling the list
     */
}
