/*
 * Helpers that hide the soft keyboard, turn dp into pixels, map Goals to DbGoals and back by
 * storing the GoalTypes list as JSON text, and check blood-pressure text.
 */
package com.syvalio.enableapp.helpers

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.google.gson.Gson

fun Activity.dismissKeyboard(){
	// hide input method
	val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
	// Only hides when an editor is currently taking text input.
	if(inputMethodManager.isAcceptingText)
		inputMethodManager.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
}


fun Int.dpToPx(context: Context): Int {
	// Truncates toward zero, so 10 dp at density 2.625 gives 26 px.
	return (this * context.resources.displayMetrics.density).toInt()
}

// given a JSON string, returns a list of enums
fun convertStringToListOfGoalTypes(goalTypesString: String): List<GoalTypes> = (Gson().fromJson(goalTypesString, Array<GoalTypes>::class.java)).toList()

fun convertListOfGoalTypesToString(listOfGoalTypes: List<GoalTypes>): String = Gson().toJson(listOfGoalTypes)

// Converts Goals data object to DbGoals and vice-versa
fun convertGoalsToDbGoals(goals: Goals): DbGoals = DbGoals(goals.id, goals.name, convertListOfGoalTypesToString(goals.types), goals.added)
fun convertDbGoalsToGoals(dbGoals: DbGoals): Goals = Goals(dbGoals.id, dbGoals.name, convertStringToListOfGoalTypes(dbGoals.types), dbGoals.added)


fun validateBloodPressureInput(input: String): Boolean{
	// Needs one to three digits, a slash, then one to three digits: "120/80" passes, while
	// "1200/80" and "120 / 80" fail.
	val regex = """^\d{1,3}\/\d{1,3}$""".toRegex()
	return regex.matches(input)
}
