/*
 * Holds helpers that every test class shares, all working on Robolectric's application and main
 * looper. idle advances the paused main looper in 50 ms steps. idleUntil repeats those steps with
 * real sleeps between them, so work on other threads can finish, for up to 10 s. reset must run
 * after each test because Koin, the database singleton and the Firebase singletons live for the
 * whole JVM rather than one test.
 */
package com.syvalio.enableapp

import android.content.Context
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.syvalio.enableapp.database.EnableAppDatabase
import com.syvalio.enableapp.helpers.enableAppSharedPrefs_
import com.syvalio.enableapp.helpers.registrationDone_
import com.syvalio.enableapp.helpers.userEmail_
import com.syvalio.enableapp.main.MainActivity
import java.time.Duration
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared steps of the tests: the app's preferences, waiting for the app's work, a clean state. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Uses the same preferences name and mode as the app, so writes here are what the app reads.
     */
    val prefs get() = context.getSharedPreferences(enableAppSharedPrefs_, Context.MODE_PRIVATE)

    /** Runs what is due on the main looper, frames (layout) included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** MainActivity started as a registered user, as the splash starts it. */
    fun launchMain(): ActivityController<MainActivity> {
        // commit writes at once, so MainActivity sees a registered user from its first read.
        prefs.edit().putBoolean(registrationDone_, true).putString(userEmail_, "ann@example.com").commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /** Runs the main looper until [done] holds, giving the app's background work (Room, IO) time. */
    fun idleUntil(done: () -> Boolean) {
        // Each round takes 50 ms of looper time plus 20 ms of real sleep, so a wait that never
        // ends fails after about 10 s of real time.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (done()) return
            // A failed check throws IllegalStateException, which fails the calling test.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Koin, the Room instance and the Firebase stand-ins outlive a test: start the next one clean. */
    fun reset() {
        // Stopping Koin lets the next test's application start it again; starting it while it runs
        // throws.
        stopKoin()
        // The database singleton sits in a private static field, so it is reached by reflection,
        // closed and then set to null.
        val field = EnableAppDatabase::class.java.getDeclaredField("enableAppDatabase").apply { isAccessible = true }
        (field.get(null) as EnableAppDatabase?)?.close()
        field.set(null, null)
        FirebaseFirestore.getInstance().collections.clear()
        FirebaseAuth.getInstance().currentUser = null
    }
}
