// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: an anonymous
// sign-in always succeeds and makes a new anonymous user the current one.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseUser internal constructor()

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        internal set

    /**
     * Always succeeds with a new user; Firebase can fail and reuses a signed-in anonymous user.
     */
    fun signInAnonymously(): Task<FirebaseUser> = Task { FirebaseUser().also { currentUser = it } }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
