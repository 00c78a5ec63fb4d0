/*
 * Static helpers that read and write typed values in the app's default SharedPreferences through a
 * nullable context. Each getter falls back to its default when the context is null, and also when
 * the key holds a value of another type, by catching the ClassCastException that SharedPreferences
 * throws. Each setter commits with apply(), which updates memory at once and writes to disk in the
 * background. A short getter with no default supplied gives null for strings and 0 for ints.
 */
package com.ue.projects.framework.uecoreeditorial.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Small key/value store on the app's default SharedPreferences, so values written here and through
 * PreferenceManager elsewhere in the app are the same values. A null context reads as the default
 * and writes nothing.
 */
class PersistentData {

    companion object {

        /**
         * A null context gives null here, which stops every ?. chain below.
         */
        private fun prefs(context: Context?): SharedPreferences? =
            context?.let { PreferenceManager.getDefaultSharedPreferences(it) }

        fun containsKey(context: Context?, key: String): Boolean =
            prefs(context)?.contains(key) ?: false

        fun getString(context: Context?, key: String): String? = getString(context, key, null)

        fun getString(context: Context?, key: String, defaultValue: String?): String? =
            try {
                // The elvis operator covers a null context; the result can still be null when the
                // default is null.
                prefs(context)?.getString(key, defaultValue) ?: defaultValue
            } catch (e: ClassCastException) {
                // Example: the key holds an int, so getString throws ClassCastException and the
                // default is returned.
                defaultValue
            }

        fun setString(context: Context?, key: String, value: String?) {
            // SharedPreferences treats putString with a null value as removing the key.
            prefs(context)?.edit()?.putString(key, value)?.apply()
        }

        /**
         * A stored 0 and a missing key look the same here; containsKey tells them apart.
         */
        fun getInt(context: Context?, key: String): Int = getInt(context, key, 0)

        fun getInt(context: Context?, key: String, defaultValue: Int): Int =
            try {
                prefs(context)?.getInt(key, defaultValue) ?: defaultValue
            } catch (e: ClassCastException) {
                defaultValue
            }

        fun setInt(context: Context?, key: String, value: Int) {
            prefs(context)?.edit()?.putInt(key, value)?.apply()
        }

        fun getLong(context: Context?, key: String, defaultValue: Long): Long =
            try {
                prefs(context)?.getLong(key, defaultValue) ?: defaultValue
            } catch (e: ClassCastException) {
                defaultValue
            }

        fun setLong(context: Context?, key: String, value: Long) {
            prefs(context)?.edit()?.putLong(key, value)?.apply()
        }

        fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean =
            try {
                prefs(context)?.getBoolean(key, defaultValue) ?: defaultValue
            } catch (e: ClassCastException) {
                defaultValue
            }

        fun setBool(context: Context?, key: String, value: Boolean) {
            prefs(context)?.edit()?.putBoolean(key, value)?.apply()
        }
    }
}
