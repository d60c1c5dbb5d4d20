// Stand-in for AATKit's ServerLogger: events switched on are logged (here to the Android log,
// as there is no log server).
package com.taltator.addapptr.internal.module

import android.util.Log

internal object ServerLogger {
    enum class Event { LOGLOAD }

    val enabledEvents: MutableSet<Event> = mutableSetOf()

    fun shouldLog(event: Event): Boolean = event in enabledEvents

    fun log(message: String) {
        Log.i("AATKitServerLog", message)
    }
}
