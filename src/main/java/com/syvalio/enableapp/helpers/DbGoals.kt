package com.syvalio.enableapp.helpers

/**
 * Every field is read-only, so changing added means making a copy.
 */
data class DbGoals(val id: Int, val name: String, val types: String, val added: Boolean)
