/*
 * Drives RegistrationActivity step by step under Robolectric and checks three things: the users
 * documents in Firestore, the app's preferences and the toasts shown. The activity is launched
 * from the intent the splash starts. The extension helpers type text, pick spinner positions and
 * click, and they idle the main looper after picks and clicks so fragment changes and toasts land
 * before each assertion. Tests that need the connectivity check to pass first call
 * serveConnectivityCheckHost; without it the check fails and the app reports no connection.
 * tearDown stops any server, drops the exception handler that one test installs, and resets shared
 * state through TestSupport.
 */
package com.syvalio.enableapp

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.syvalio.enableapp.helpers.registrationDone_
import com.syvalio.enableapp.helpers.userEmail_
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.registration.RegistrationActivity
import com.syvalio.enableapp.registration.fragments.LocationFragment
import com.syvalio.enableapp.registration.fragments.NameFragment
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.util.Date
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast

/**
 * Jobs 2 and 3: registration from a first launch. The connectivity check's host is served on this
 * machine (src/test/resources/hosts maps it to 127.0.0.1) by a local HTTPS server.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class RegistrationTest {
    /**
     * Null until serveConnectivityCheckHost runs; stopping it in tearDown frees port 443 for the
     * next test that serves the host.
     */
    private var server: HttpsServer? = null

    @After
    fun tearDown() {
        // Restores the JVM's default handling, so exceptions in later tests are no longer
        // collected into a finished test's list.
        Thread.setDefaultUncaughtExceptionHandler(null)
        server?.stop(0)
        TestSupport.reset()
    }

    /**
     * Goes through the splash as the launcher does. With fresh preferences the splash starts
     * registration, and the intent it started, read from its shadow, builds the activity up to
     * resumed.
     */
    private fun launch(): RegistrationActivity {
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        return Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get()
    }

    /**
     * The step on screen is the primary navigation fragment inside the activity's own primary
     * navigation fragment; the !! fails the test if the activity has none.
     */
    private fun RegistrationActivity.currentFragment() =
        supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment

    private fun RegistrationActivity.enter(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun RegistrationActivity.choose(id: Int, position: Int) {
        // A spinner reports a new selection during layout or through a posted callback, not inside
        // setSelection, so the looper is idled before labels are checked.
        findViewById<Spinner>(id).setSelection(position)
        TestSupport.idle()
    }

    private fun RegistrationActivity.press(id: Int) {
        // performClick calls the listener at once; the fragment changes and toasts it sets off
        // then need the idle that follows.
        findViewById<TextView>(id).performClick()
        TestSupport.idle()
    }

    private fun RegistrationActivity.expectToast(message: Int) {
        // Only the latest toast is compared, and the record is then cleared, so the next
        // expectToast cannot match this same toast.
        assertEquals(getString(message), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
    }

    /** Walks name, email, gender and date of birth with valid entries, up to the location step. */
    private fun RegistrationActivity.fillUpToLocation() {
        enter(R.id.nameEdittext, "Ann Smith")
        press(R.id.nextBtn)
        // The spaces around the address test trimming: the saved document id, the email field and
        // the preference all come out without them.
        enter(R.id.emailEdittext, " ann@example.com ")
        press(R.id.nextBtn)
        choose(R.id.genderSpinner, 1)
        press(R.id.nextBtn)
        // Position 20 shows 1950, as the next line checks, and that text is what reaches the dob
        // field.
        choose(R.id.dob_spinner, 20)
        assertEquals("1950", findViewById<TextView>(R.id.dobTextView).text.toString())
        press(R.id.nextBtn)
        // Reaching location after four presses of Next proves that every earlier step accepted its
        // entry.
        assertTrue(currentFragment() is LocationFragment)
        enter(R.id.locationEdittext, "Leeds")
    }

    private fun serveConnectivityCheckHost() {
        val store = File(Files.createTempDirectory("tls").toFile(), "local.p12")
        val password = "changeit".toCharArray()
        // keytool from the running JDK makes a new RSA key and a self-signed certificate naming
        // the check's host in CN and SAN, valid two days. waitFor keeps the store from being read
        // before it is written.
        ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keyalg", "RSA",
            "-alias", "local", "-dname", "CN=www.google.com", "-ext", "SAN=dns:www.google.com", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "changeit", "-keypass", "changeit")
            .start().waitFor()
        val keyStore = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        // The same store also serves as the trust store, so a client using this context accepts
        // the self-signed certificate.
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        val ssl = SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, trust.trustManagers, null) }
        // Every HttpsURLConnection opened later in this JVM uses this factory, so a request to the
        // host trusts the local server; the factory stays set after tearDown.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        // 443 is the default HTTPS port, so an https URL of the host that gives no port reaches
        // this server.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            // A response length of -1 sends no body; closing the exchange ends the response.
            createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
            start()
        }
    }

    @Test
    fun signsInAnonymouslyOnStart() {
        assertNull(FirebaseAuth.getInstance().currentUser)
        val activity = launch()
        TestSupport.idle()
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(activity.currentFragment() is NameFragment)
    }

    @Test
    fun registersFromFirstLaunchAndOpensMain() {
        serveConnectivityCheckHost()
        val activity = launch()

        activity.fillUpToLocation()
        activity.press(R.id.getStartedBtn)
        // Finishing marks the end of registration; idleUntil keeps the looper turning while the
        // connectivity check and the save complete.
        TestSupport.idleUntil { activity.isFinishing }

        // The trimmed email is the document id in users; the !! fails the test if the collection
        // or the document is missing.
        val user = FirebaseFirestore.getInstance().collections["users"]!!["ann@example.com"]!!
        assertEquals("Ann Smith", user["name"])
        assertEquals("ann@example.com", user["email"])
        assertEquals("Female", user["gender"])
        assertEquals("1950", user["dob"])
        assertEquals("Leeds", user["location"])
        // A Date here shows that the creation time was written as a timestamp at save time.
        assertTrue(user["dateCreated"] is Date)
        assertEquals("ann@example.com", TestSupport.prefs.getString(userEmail_, null))
        assertTrue(TestSupport.prefs.getBoolean(registrationDone_, false))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A second start, now registered, routes the splash to the main screen, which shows that
        // registrationDone_ was stored where the splash reads it.
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachStepRefusesWhatItChecks() {
        val activity = launch()
        activity.enter(R.id.nameEdittext, "   ")
        activity.press(R.id.nextBtn)
        activity.expectToast(R.string.name_cannot_be_blank)
        activity.enter(R.id.nameEdittext, "Ann")
        activity.press(R.id.nextBtn)

        // The email field starts empty on this step, so pressing Next at once gives the blank
        // message.
        activity.press(R.id.nextBtn)
        activity.expectToast(R.string.email_cannot_be_blank)
        // An address with no dot after the @ is refused as not valid.
        activity.enter(R.id.emailEdittext, "ann@example")
        activity.press(R.id.nextBtn)
        activity.expectToast(R.string.email_address_not_valid)
        activity.enter(R.id.emailEdittext, "ann@example.com")
        activity.press(R.id.nextBtn)

        // Before any choice the label shows the prompt, and Next refuses with the gender message.
        assertEquals("Choose your gender", activity.findViewById<TextView>(R.id.genderTextView).text.toString())
        activity.press(R.id.nextBtn)
        activity.expectToast(R.string.choose_a_gender)
        activity.choose(R.id.genderSpinner, 2)
        assertEquals("Male", activity.findViewById<TextView>(R.id.genderTextView).text.toString())
        // The first press leaves gender and the second accepts the date step's default, so no date
        // choice is required.
        activity.press(R.id.nextBtn)
        activity.press(R.id.nextBtn)

        // The location field is left empty, so Get started refuses and the step does not change.
        activity.press(R.id.getStartedBtn)
        activity.expectToast(R.string.location_cannot_be_blank)
        assertTrue(activity.currentFragment() is LocationFragment)
    }

    @Test
    fun withoutConnectionNothingIsStoredAndTheButtonComesBack() {
        val activity = launch()
        activity.fillUpToLocation()
        val button = activity.findViewById<TextView>(R.id.getStartedBtn)
        button.performClick()
        // Right after the click, before any idle, the button is already disabled and shows the
        // loading text.
        assertFalse(button.isEnabled)
        assertEquals(activity.getString(R.string.loading), button.text.toString())

        // No server is started, so the check fails; the toast may come from work off the main
        // thread, hence idleUntil.
        TestSupport.idleUntil { ShadowToast.getLatestToast() != null }
        activity.expectToast(R.string.check_your_internet_connection)
        assertTrue(button.isEnabled)
        assertEquals(activity.getString(R.string.get_started), button.text.toString())
        // Null means no collection of that name was ever asked for, so no write began.
        assertNull(FirebaseFirestore.getInstance().collections["users"])
        assertFalse(TestSupport.prefs.getBoolean(registrationDone_, false))
    }

    /** The device back key, with the step change done at once, before any answer that is under way. */
    private fun RegistrationActivity.back() {
        onBackPressed()
        // onBackPressed only queues the step change; running the host's child transactions now
        // makes it happen before any posted answer.
        supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.executePendingTransactions()
    }

    @Test
    fun leavingTheLocationStepWhileItSavesLetsTheUserComeBackAndFinish() {
        // A device would crash on an exception that no thread catches.
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions from any thread are recorded instead of lost, and the list must be
        // empty at the end.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val activity = launch()
        activity.fillUpToLocation()
        // This first attempt has no server to reach, and back leaves the step while the attempt is
        // still under way.
        activity.findViewById<TextView>(R.id.getStartedBtn).performClick()
        activity.back()
        // Next on the date step opens location anew, so its text is entered again.
        activity.press(R.id.nextBtn)
        activity.enter(R.id.locationEdittext, "Leeds")
        activity.press(R.id.getStartedBtn)
        TestSupport.idleUntil { ShadowToast.getLatestToast() != null }
        activity.expectToast(R.string.check_your_internet_connection)

        serveConnectivityCheckHost()
        activity.findViewById<TextView>(R.id.getStartedBtn).performClick()
        val end = System.currentTimeMillis() + 10_000
        // The loop sleeps without idling the main looper, so once the document exists, the save's
        // answer is still queued there when back is pressed below.
        while (FirebaseFirestore.getInstance().collections["users"]?.get("ann@example.com") == null) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
        // After back, idle delivers the queued answer to a step no longer shown, and that answer
        // must not finish the activity.
        activity.back()
        TestSupport.idle()
        assertFalse(activity.isFinishing)
        activity.press(R.id.nextBtn)
        activity.enter(R.id.locationEdittext, "Leeds")
        activity.press(R.id.getStartedBtn)
        TestSupport.idleUntil { activity.isFinishing }
        assertTrue(TestSupport.prefs.getBoolean(registrationDone_, false))
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun aRefusedSaveShowsItsToastAndTheButtonComesBack() {
        serveConnectivityCheckHost()
        val activity = launch()
        activity.enter(R.id.nameEdittext, "Ann")
        activity.press(R.id.nextBtn)
        // A valid address, but longer than the 1,500 bytes that a document id may have.
        activity.enter(R.id.emailEdittext, "ann@" + "example.".repeat(200) + "com")
        activity.press(R.id.nextBtn)
        activity.choose(R.id.genderSpinner, 1)
        activity.press(R.id.nextBtn)
        activity.press(R.id.nextBtn)
        activity.enter(R.id.locationEdittext, "Leeds")
        activity.press(R.id.getStartedBtn)

        TestSupport.idleUntil { ShadowToast.getLatestToast() != null }
        // Firestore refuses the over-long id, so the save's failure gives this message.
        activity.expectToast(R.string.unable_to_register_user)
        // After a refused save the button is enabled again and nothing is marked done.
        assertTrue(activity.findViewById<TextView>(R.id.getStartedBtn).isEnabled)
        assertFalse(TestSupport.prefs.getBoolean(registrationDone_, false))
    }
}
