/*
 * Application subclass that starts the Koin dependency container once per process, before any
 * activity is created, so injected dependencies can resolve app-wide.
 */
package com.syvalio.enableapp

import android.app.Application
import com.syvalio.enableapp.helpers.injectionModules
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class EnableApplication: Application()  {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            // Only error-level Koin messages reach the Android log.
            androidLogger(Level.ERROR)
            androidContext(this@EnableApplication)
            modules(injectionModules)
        }
    }

}
