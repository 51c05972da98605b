/*
 * Holds one answer's text as an immutable value compared by content.
 */
package com.syvalio.enableapp.helpers

data class Answer(val text: String)
