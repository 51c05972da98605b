package com.syvalio.enableapp.helpers

import android.content.Context
import android.content.SharedPreferences

import java.io.IOException
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * a class which holds functions that can be used across many activities
 */

class HelperFunctions: KoinComponent {
    val context: Context by inject()
    /**
     * This runs during construction, so Context must be injectable before this class is created.
     */
    private var sharedPrefs: SharedPreferences = context.getSharedPreferences(
        enableAppSharedPrefs_, Context.MODE_PRIVATE)

    /**
     * When passed a key value string and a boolean value, it will save it to shared preferences
     */
    fun saveBooleanSharedPrefs(key: String, value: Boolean) {
        val editor = sharedPrefs.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * When passed a key value string and a string value, it will save it to shared preferences
     */
    fun saveStringSharedPrefs(key: String, value: String) {
        val editor = sharedPrefs.edit()
        editor.putString(key, value)
        // Unlike the other setters, commit writes synchronously and blocks the calling thread
        // until it finishes.
        editor.commit()
    }
    /**
     * When passed a key value string and an int value, it will save it to shared preferences
     */
    fun saveIntSharedPrefs(key: String, value: Int) {
        val editor = sharedPrefs.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * check if app has internet connection
     */
    suspend fun hasInternetConnection(): Boolean {
        return coroutineScope {
            // async inherits the caller's dispatcher and connect blocks, so call this off the main
            // thread.
            async {
                try {
                    // 30_000 ms is 30 seconds, applied separately to connect and read.
                    val timeoutMs = 30_000
                    val url = URL("https://www.google.com/")
                    val connection = url.openConnection() as HttpsURLConnection
                    connection.connectTimeout = timeoutMs
                    connection.readTimeout = timeoutMs
                    connection.connect()

                    connection.disconnect()
                    true
                } catch (e: IOException) {
                    e.printStackTrace()
                    false
                }
            }
        }.await()
    }

}
