/*
 * Groups an assessment's name and explanation text with its ordered list of questions.
 */
package com.syvalio.enableapp.helpers

data class Assessment(val name: String, val explanation: String, val questions: List<Question>)
