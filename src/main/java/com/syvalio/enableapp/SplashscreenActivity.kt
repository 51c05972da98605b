/*
 * Launch screen that reads a saved registration flag and forwards to either the main or the
 * registration activity, then finishes so it leaves the back stack.
 */
package com.syvalio.enableapp

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.registration.RegistrationActivity
import org.jetbrains.anko.startActivity

class SplashscreenActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTheme(R.style.AppTheme)
    supportActionBar?.hide()
    setContentView(R.layout.activity_splashscreen)
    val sharedPrefs = getSharedPreferences("enableAppSharedPrefs", Context.MODE_PRIVATE)
    // A missing flag reads as false, so first launches go to registration.
    if (sharedPrefs.getBoolean("registrationDone", false)) {
      startActivity<MainActivity>()
      finish()
    } else {
      startActivity<RegistrationActivity>()
      finish()
    }
  }
}
