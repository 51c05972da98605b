/*
 * A callback through which a caller reports whether a goals list is empty.
 */
package com.syvalio.enableapp.helpers

interface EmptyGoalsListener {
	fun notifyEmptyGoals(isEmpty: Boolean)
}
