// Stand-in for AATKit's Logger: writes to the Android log under the tag "AATKit", each line
// prefixed with the caller's class name.
package com.taltator.addapptr.internal.module

import android.util.Log

internal object Logger {
    private const val TAG = "AATKit"

    fun isLoggable(level: Int): Boolean = Log.isLoggable(TAG, level)

    fun v(caller: Any, message: String) = Log.v(TAG, prefix(caller) + message)

    fun i(caller: Any, message: String) = Log.i(TAG, prefix(caller) + message)

    fun w(caller: Any, message: String) = Log.w(TAG, prefix(caller) + message)

    fun e(caller: Any, message: String) = Log.e(TAG, prefix(caller) + message)

    fun e(caller: Any, message: String, throwable: Throwable) = Log.e(TAG, prefix(caller) + message, throwable)

    private fun prefix(caller: Any) = "[" + (if (caller is Class<*>) caller else caller.javaClass).simpleName + "] "
}
