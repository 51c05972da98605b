/*
 * Renders the app's first real screen to a PNG, following the same splash-to-next-activity path as
 * the tests. The registered property only pre-sets the flag the splash reads. The rest works for
 * either route because the next activity's class is read from the splash's intent at run time.
 */
package com.syvalio.enableapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.syvalio.enableapp.helpers.registrationDone_
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric as the launcher does (README: `mvn test -Dtest=StartApp`, with
 * `-Dregistered=true` for a registered user): the splash, then the activity it starts. Prints that
 * activity and its visible fragment and saves the screen as target/<activity>.png. Its name keeps
 * it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun start() {
        if (System.getProperty("registered") == "true") {
            // commit writes at once, so the flag is stored before the splash reads it.
            TestSupport.prefs.edit().putBoolean(registrationDone_, true).commit()
        }
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // visible() attaches the window, so the decor view below can be measured and drawn.
        val activity = Robolectric.buildActivity(type, intent).setup().visible().get() as FragmentActivity
        // Real time is given to work on other threads first; idle then runs what that work posted
        // to the main looper.
        Thread.sleep(500)
        TestSupport.idle()
        val fragment = activity.supportFragmentManager.primaryNavigationFragment
            ?.childFragmentManager?.primaryNavigationFragment
        println("Started ${type.simpleName}, showing ${fragment?.javaClass?.simpleName}")

        val view = activity.window.decorView
        // 720 by 1280 pixels is 360 by 640 dp at xhdpi's factor of 2, matching the Config
        // qualifiers.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, which under Maven is the
        // module, so the file lands in its target folder.
        val file = File("target/${type.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
