// Stand-in for AATKit's Ad: one ad of an ad source. This plain one (fullscreen and rewarded
// placeholder) is ready as soon as it is loaded; subclasses build views or make requests.
package com.taltator.addapptr.internal.ad

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.TargetingInformation

internal open class Ad {
    lateinit var config: AdConfig
    var placementId: Int = -1
    var targetingInformation: TargetingInformation? = null

    /** Gets the loaded ad, or null and the reason of a failure. */
    var loadListener: ((Ad?, String?) -> Unit)? = null

    open fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        notifyListenerThatAdWasLoaded()
        return true
    }

    open fun unload() {}

    open fun pause() {}

    open fun resume(activity: Activity) {}

    protected fun notifyListenerThatAdWasLoaded() {
        loadListener?.invoke(this, null)
    }

    protected fun notifyListenerThatAdFailedToLoad(reason: String?) {
        loadListener?.invoke(null, reason)
    }
}
