/*
 * Holds a user's profile as plain strings, plus a Firestore FieldValue sentinel for dateCreated
 * whose actual value is resolved when written.
 */
package com.syvalio.enableapp.helpers

import com.google.firebase.firestore.FieldValue

data class User (
    val name: String,
    val email: String,
    val dob: String,
    val gender: String,
    val location: String,
    val dateCreated: FieldValue
)
