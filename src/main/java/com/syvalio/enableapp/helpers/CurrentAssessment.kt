/*
 * Exposes read-only minNumber and maxNumber alongside a writable currentNumber for implementers.
 */
package com.syvalio.enableapp.helpers

interface CurrentAssessment {
    val maxNumber: Int
    val minNumber: Int
    var currentNumber: Int
}
