// Stand-in for AATKit's native ads: the plain network's native ad, whose only asset is its title.
package com.taltator.addapptr.internal.ad

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.ad.NativeAdData

internal class NativePlaceholderAd : Ad() {
    var data: NativeAdData? = null
        private set

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        data = NativeAdData("Anzeige", null, null, null, null, null, null)
        notifyListenerThatAdWasLoaded()
        return true
    }
}
