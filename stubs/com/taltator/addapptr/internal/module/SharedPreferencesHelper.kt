// Stand-in for AATKit's SharedPreferencesHelper: strings kept in the "aatkit" shared preferences
// of the context AATKit.init was given.
package com.taltator.addapptr.internal.module

import android.content.Context
import android.content.SharedPreferences

internal object SharedPreferencesHelper {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("aatkit", Context.MODE_PRIVATE)
    }

    fun read(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun write(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
