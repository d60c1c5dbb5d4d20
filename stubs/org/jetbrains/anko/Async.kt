/*
 * Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko, not served): the block runs on a
 * background thread; uiThread posts its block to the main looper and runs it only while the
 * receiver (a fragment here) is still attached.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundThreads = Executors.newCachedThreadPool()

/** Runs [task] on a background thread; a failure ends the task and is kept in the returned Future. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundThreads.submit<Unit> { context.task() }
}

/** Runs [f] on the main thread if the receiver is still there (and, for a fragment, attached). */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (receiver is Fragment && !receiver.isAdded) return false
    Handler(Looper.getMainLooper()).post {
        if (receiver !is Fragment || receiver.isAdded) f(receiver)
    }
    return true
}
