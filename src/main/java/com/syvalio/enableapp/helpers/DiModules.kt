/*
 * Declares the app's Koin modules: two singletons read JSON assets named by string resources into
 * Array<Assessment> and Array<Goals>, two view-model definitions build their view models without
 * arguments, and injectionModules bundles both modules.
 */
package com.syvalio.enableapp.helpers

import com.google.gson.Gson
import com.syvalio.enableapp.R
import com.syvalio.enableapp.main.MainViewModel
import com.syvalio.enableapp.registration.RegistrationViewModel
import java.io.IOException
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

// Parses the bundled JSON assets; an unreadable asset yields an empty array
val questionResourceModule = module {
	// Koin tells the two singletons apart by type; use closes the reader once the whole text is
	// read.
	single {
		try {
			val json = androidApplication().assets.open(androidApplication().getString(R.string.questions_resource)).bufferedReader()
				.use { it.readText() }
			Gson().fromJson(json, Array<Assessment>::class.java)
		} catch (e: IOException) {
			e.printStackTrace()
			arrayOf<Assessment>()
		}
	}
	single {
		try {
			val json = androidApplication().assets.open(androidApplication().getString(R.string.goals_resource)).bufferedReader()
				.use { it.readText() }
			Gson().fromJson(json, Array<Goals>::class.java)
		} catch (e: IOException) {
			e.printStackTrace()
			arrayOf<Goals>()
		}
	}
	
}

val viewModelModules = module {
	viewModel { MainViewModel() }
	viewModel { RegistrationViewModel() }
}

val injectionModules = listOf(
	questionResourceModule,
	viewModelModules
)
