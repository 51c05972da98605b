/*
 * Callback contract that reports which goals item was clicked, by integer id.
 */
package com.syvalio.enableapp.helpers

interface GoalsItemClickListener {
    fun onGoalsItemClicked(id:Int)
}
