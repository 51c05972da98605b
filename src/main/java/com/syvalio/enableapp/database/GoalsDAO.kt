/*
 * Room access to the goalsTiming table: suspend insert, update and delete of single DbGoals rows,
 * plus a LiveData query that re-emits the whole table whenever it changes.
 */
package com.syvalio.enableapp.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.syvalio.enableapp.helpers.DbGoals

@Dao
interface GoalsDAO {

    @Insert
    suspend fun saveGoal(goals: DbGoals)

    @Update
    suspend fun updateGoal(dbGoals: DbGoals)

    @Delete
    suspend fun deleteGoal(dbGoals: DbGoals)

    @Query(value = "SELECT * FROM goalsTiming")
    fun getGoals(): LiveData<List<DbGoals>>


}
