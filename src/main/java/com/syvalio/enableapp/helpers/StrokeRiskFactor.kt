/*
 * Pairs a risk factor's display text with its StrokeColor label; both are fixed once constructed.
 */
package com.syvalio.enableapp.helpers

data class StrokeRiskFactor (
    val text: String,
    val color: StrokeColor
)
