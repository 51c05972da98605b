package com.syvalio.enableapp.main

import androidx.lifecycle.LiveData
import com.syvalio.enableapp.database.EnableAppDatabase
import com.syvalio.enableapp.helpers.DbGoals

/**
 * Goals are read through LiveData; writes suspend, so callers need a coroutine.
 */
class MainRepository(private val database: EnableAppDatabase) {

    // Obtain all information from the Goals Database
    val goalsFromDb: LiveData<List<DbGoals>> = database.goalsDAO().getGoals()

    // Update goals in database
    suspend fun updateGoals(dbGoals: DbGoals) {
        database.goalsDAO().updateGoal(dbGoals)
    }
}
