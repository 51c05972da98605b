/*
 * Pairs a number with an integer answer; only the answered flag can change.
 */
package com.syvalio.enableapp.helpers

data class BarthelAssessmentAnswer(
    val number: Int,
    val answer: Int,
    var answered: Boolean
)
