/*
 * Room database holding MySection rows, exposed as a lazily built process-wide singleton whose DAO
 * gives access to the table.
 */
package com.ue.projects.expansion.database.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ue.projects.expansion.database.room.dao.MySectionDao
import com.ue.projects.expansion.database.room.entity.MySection
import kotlin.jvm.JvmStatic

/**
 * Singleton DataBase to store all the My Sections
 */
@Database(entities = [MySection::class], version = 1)
abstract class MySectionDatabase : RoomDatabase() {

    abstract fun mySectionDao(): MySectionDao

    companion object {
        @Volatile
        private var INSTANCE: MySectionDatabase? = null
        private const val DATABASE_NAME = "my_sections_database"

        @JvmStatic
        fun getDatabase(context: Context): MySectionDatabase {
            // Double-checked locking: once the instance is built, the fast path skips the lock,
            // and the second check inside the lock stops two threads from building separate
            // instances. Using the application context keeps the singleton from holding an
            // Activity.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(context.applicationContext, MySectionDatabase::class.java, DATABASE_NAME)
                        .build()
                INSTANCE = instance
                instance
            }
        }
    }

}
