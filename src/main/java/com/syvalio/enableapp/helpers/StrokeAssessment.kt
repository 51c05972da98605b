/*
 * Assessment state with a default range of 0 to 14 that starts at 0.
 */
package com.syvalio.enableapp.helpers

class StrokeAssessment(
    override val maxNumber: Int = 14,
    override val minNumber: Int = 0,
    override var currentNumber: Int = 0
) : CurrentAssessment
