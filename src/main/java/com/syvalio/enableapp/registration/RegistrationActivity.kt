/*
 * Shows the registration layout and makes sure a Firebase auth session exists. onCreate stores the
 * FirebaseAuth instance that onStart reads, so it must run first. Each start with no current user
 * begins an anonymous sign-in, and its outcome is only logged.
 */
package com.syvalio.enableapp.registration

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.syvalio.enableapp.R

class RegistrationActivity : AppCompatActivity() {


    private lateinit var auth: FirebaseAuth
    /**
     * Only the failure log uses this tag; the other logs use localClassName.
     */
    private val logTag = "RegistrationActivity"

    // on activity creation
    // set content
    // auth instance
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        auth = FirebaseAuth.getInstance()
    }

    // on activity start
    // check auth
    override fun onStart() {
        super.onStart()
        val currentUser = auth.currentUser
        if (currentUser == null) {
                 signInAnonymously()
        } else {
            Log.i(this.localClassName, "signed in anonymously")

        }
    }

    // sign in anonymous
    private fun signInAnonymously() {
        auth.signInAnonymously()
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                   Log.i(this.localClassName, "signInAnonymously:success")
                } else {
                    // A failure is not retried here, but currentUser stays null, so the next
                    // onStart tries again.
                    Log.w(logTag, "signInAnonymously:failure", task.exception)

                }
            }
    }
}
