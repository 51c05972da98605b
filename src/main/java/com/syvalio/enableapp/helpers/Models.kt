/*
 * Top-level constants shared across the package: preference and database keys, messages, answer
 * counts and question indexes.
 */
package com.syvalio.enableapp.helpers

/*
contains key value of shared preferences
 */
const val enableAppSharedPrefs_ = "enableAppSharedPrefs"
const val userEmail_ = "userEmail"
/**
 * Answer counts per assessment; the stroke count of 15 equals the number of question indexes
 * below, 0 to 14.
 */
const val wellbeingAssessmentAnswerSize_ = 14
const val barthelAssessmentAnswerSize_ = 10
const val wellBeingResult_ = "wellBeingResult"
const val strokeResult_ = "strokeResult"
const val barthelResult_ = "barthelResult"
/**
 * Number variants kept as separate keys beside the wellbeing and barthel result keys above.
 */
const val wellBeingResultNumber_ = "wellBeingResultNumber"
const val barthelResultNumber_ = "barthelResultNumber"
const val strokeAssessmentAnswerSize_ = 15


/**
 * contains key value of database
 */
const val enableAppDataBase_ = "enableAppDataBase"
const val users_ = "users"
const val email_ = "email"
const val registrationDone_ = "registrationDone"
const val wellbeingAssessment_ = "wellbeingAssessment"
const val barthelAssessment_ = "barthelAssessment"
const val strokeAssessment_ = "strokeAssessment"

/**
 * contains constants
 */
const val defaultText_ = "DefaultText"
const val errorAddingDocument_ = "Error adding document"
const val errorQueryingEmail_ = "Error querying email"

/**
 * all the indexes of the assessment questions
 */
const val  EthnicityQuestion_1 = 0
const val  WeightQuestion_2 = 1
const val  SmokerQuestion_3 = 2
const val  AlcoholQuestion_4 = 3
const val  FruitsVegetablesQuestion_5 = 4
const val  PhysicalActivityQuestion_6 = 5
/**
 * Sub-question 6a takes index 6, so questions 1 to 6 sit one below their number, and from question
 * 7 on the index equals the number.
 */
const val  TypeOfExercises_6a = 6
const val  MotherFatherHistoryQuestion_7 = 7
const val  BloodPressure_8 = 8
const val  BloodPressureMedicineQuestion_9 = 9
const val  DiabetesQuestion_10 = 10
const val  HeartDiseaseQuestion_11 = 11
const val  SickleCellQuestion_12 = 12
const val  DementiaQuestion_13 = 13
const val  MiniStrokeQuestion_14 = 14
