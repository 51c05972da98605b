package com.syvalio.enableapp.helpers

/**
 * type is a plain Int, and no range is checked here.
 */
data class Question(
    val number: String,
    val question: String,
    val answers: List<Answer>,
    val type: Int
    /*
    number, question text, list of answers, type
     */
)
