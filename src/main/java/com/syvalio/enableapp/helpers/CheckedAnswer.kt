/*
 * Answer text with a mutable isChecked flag; equality and hash include that flag.
 */
package com.syvalio.enableapp.helpers

data class CheckedAnswer(val text: String, var isChecked: Boolean)
