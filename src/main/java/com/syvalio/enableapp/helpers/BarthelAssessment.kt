/*
 * Implements CurrentAssessment with minNumber 0, maxNumber 9 and a mutable currentNumber starting
 * at 0.
 */
package com.syvalio.enableapp.helpers

class BarthelAssessment(
    override val maxNumber: Int = 9,
    override val minNumber: Int = 0,
    override var currentNumber: Int = 0
): CurrentAssessment
