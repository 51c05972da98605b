/*
 * Checks the splash's routing twice in one test: with fresh preferences it starts registration,
 * and once registrationDone_ is set it starts the main screen, finishing itself each time.
 */
package com.syvalio.enableapp

import com.syvalio.enableapp.helpers.registrationDone_
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.registration.RegistrationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 1: Koin starts with the app; the splash opens registration first, the main screen once registered. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() = TestSupport.reset()

    private fun launchSplash(): String {
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashRoutesByRegistrationDone() {
        // Koin is already running before any activity is built, so the application itself started
        // it.
        assertTrue(KoinContextHandler.getOrNull() != null)
        assertEquals(RegistrationActivity::class.java.name, launchSplash())
        // commit writes at once, so the second splash reads the flag.
        TestSupport.prefs.edit().putBoolean(registrationDone_, true).commit()
        assertEquals(MainActivity::class.java.name, launchSplash())
    }
}
