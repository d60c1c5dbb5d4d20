// Stand-in for AATKit's SynchronizedWeakList: a thread-safe list that holds its elements weakly.
package com.taltator.addapptr.internal.module

import java.lang.ref.WeakReference

internal class SynchronizedWeakList<T> {
    private val references = mutableListOf<WeakReference<T>>()

    /** The elements still alive, in the order they were added. */
    val elements: List<T>
        @Synchronized get() = references.mapNotNull { it.get() }

    @Synchronized
    fun add(element: T) {
        references.add(WeakReference(element))
    }

    @Synchronized
    fun remove(element: T) {
        references.removeAll { it.get() == null || it.get() == element }
    }
}
