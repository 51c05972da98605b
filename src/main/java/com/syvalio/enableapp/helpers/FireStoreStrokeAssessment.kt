/*
 * Firestore record of a stroke assessment: email, FieldValue creation date, string pairs.
 */
package com.syvalio.enableapp.helpers

import com.google.firebase.firestore.FieldValue
import kotlin.Pair

class FireStoreStrokeAssessment(val email: String, val dateCreated: FieldValue, val assessment: List<Pair<String, String>>){

}
