/*
 * Provides one Room database of DbGoals rows and seeds it with the injected default goals when the
 * database is first created. getDatabase builds the database with a callback. That callback's
 * onCreate converts each Goals from Koin into DbGoals and inserts it through goalsDAO, in a
 * coroutine launched on the caller's scope. The callback reads the companion's cached instance, so
 * seeding depends on that field being set by the time onCreate runs.
 */
package com.syvalio.enableapp.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.syvalio.enableapp.helpers.DbGoals
import com.syvalio.enableapp.helpers.Goals
import com.syvalio.enableapp.helpers.convertGoalsToDbGoals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

@Database(entities = [DbGoals::class], version = 1, exportSchema = false)
abstract class EnableAppDatabase : RoomDatabase() {

    abstract fun goalsDAO(): GoalsDAO

    private class EnableAppDatabaseCallback(private val scope: CoroutineScope) :
        RoomDatabase.Callback(), KoinComponent {

        val goals by inject<Array<Goals>>()

        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)

            // Seed the freshly created database with the default goals
            enableAppDatabase?.let { database ->
                scope.launch {
                    goals.map {
                        convertGoalsToDbGoals(it)
                    }.forEach {
                        database.goalsDAO().saveGoal(it)
                    }
                }
            }

        }
    }

    companion object {
        /**
         * Volatile so that a value written inside the lock is seen by threads reading it outside
         * the lock.
         */
        @Volatile
        private var enableAppDatabase: EnableAppDatabase? = null

        fun getDatabase(
            context: Context,
            scope: CoroutineScope
        ): EnableAppDatabase =
            enableAppDatabase ?: synchronized(this) {
                Room.databaseBuilder(
                    context.applicationContext,
                    EnableAppDatabase::class.java,
                    "enableAppDataBase"
                ).addCallback(EnableAppDatabaseCallback(scope))
                    .build()
                    .also {
                        enableAppDatabase = it
                    }
            }
    }
}
