/*
 * Marks a fullscreen placement as an app-open placement and holds a prefix string constant.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.PlacementSize

internal class AppOpenAdPlacement internal constructor(name: String) :
    FullscreenPlacement(name, PlacementSize.Fullscreen) {

    override fun isAppOpenPlacement(): Boolean = true

    companion object {
        const val APP_OPEN_PREFIX = "AppOpen:"
    }
}
