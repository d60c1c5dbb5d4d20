// Stand-in for AATKit's NativeAdData: the assets of a loaded native ad and the layout it is
// attached to (AATKit.attachNativeAdToLayout).
package com.taltator.addapptr.ad

import android.view.ViewGroup

class NativeAdData(
    val title: String?,
    val description: String?,
    val callToAction: String?,
    val advertiser: String?,
    val iconUrl: String?,
    val imageUrl: String?,
    val rating: Rating?
) {
    var attachedLayout: ViewGroup? = null

    class Rating(val value: Double)
}
