/*
 * Implements CurrentAssessment with question bounds defaulting to 0 and 13 and a mutable current
 * position starting at 0.
 */
package com.syvalio.enableapp.helpers

class WellbeingAssessment (
    override val maxNumber: Int = 13,
    override val minNumber: Int = 0,
    override var currentNumber: Int = 0
) : CurrentAssessment
