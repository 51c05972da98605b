/*
 * Holds one stroke assessment answer by question number; the answer is untyped, and answered can
 * be changed after creation.
 */
package com.syvalio.enableapp.helpers

data class StrokeAssessmentAnswer(
    val number: Int,
    val answer: Any,
    var answered: Boolean
)
