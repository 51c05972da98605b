/*
 * Room entity for table goalsTiming; each row is identified by its unique id primary key.
 */
package com.syvalio.enableapp.helpers

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "goalsTiming")
data class DbGoals(@PrimaryKey val id: Int, val name: String, val types: String, val added: Boolean)
