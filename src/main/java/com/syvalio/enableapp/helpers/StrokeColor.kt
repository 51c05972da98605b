/*
 * Two colour labels, Red and Yellow, which StrokeRiskFactor uses to mark a risk factor.
 */
package com.syvalio.enableapp.helpers

enum class StrokeColor {
    Red,
    Yellow
}
