/*
 * Holds one wellbeing question's integer answer by question number; answered is mutable so it can
 * be set later.
 */
package com.syvalio.enableapp.helpers

data class WellBeingAssessmentAnswer(
    val number: Int,
    val answer: Int,
    var answered: Boolean
)
