// Stand-in for AATKit's LocationUtils: this app asks for no location permission, so there is
// no location.
package com.taltator.addapptr.internal.module

import android.location.Location

internal object LocationUtils {
    fun getLocation(): Location? = null
}
