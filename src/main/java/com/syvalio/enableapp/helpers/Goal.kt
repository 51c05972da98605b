/*
 * A goal with its text, a mutable added flag and its GoalURLItem links.
 */
package com.syvalio.enableapp.helpers

data class Goal( val text: String, var added: Boolean, val urls: List<GoalURLItem>)
