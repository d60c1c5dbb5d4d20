// Stand-in for AATKit's BannerPlacementLayout: the view that holds one banner ad at its size
// (dp unless in pixels); destroy unloads the ad and tells the placement.
package com.taltator.addapptr

import android.content.Context
import android.util.TypedValue
import android.widget.FrameLayout
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd

class BannerPlacementLayout internal constructor(
    private val adWidth: Int,
    private val adHeight: Int,
    private val adGravity: Int,
    context: Context,
    private val dimensionsInPixels: Boolean
) : FrameLayout(context) {

    internal interface BannerDestroyListener {
        fun onBannerDestroy(ad: Ad)
    }

    internal var destroyListener: BannerDestroyListener? = null
    private var ad: BannerAd? = null

    internal fun presentAd(ad: BannerAd) {
        removeAllViews()
        this.ad = ad
        val view = ad.view ?: return
        addView(view, LayoutParams(toPixels(adWidth), toPixels(adHeight), adGravity))
    }

    fun destroy() {
        removeAllViews()
        ad?.let {
            it.unload()
            destroyListener?.onBannerDestroy(it)
        }
        ad = null
    }

    private fun toPixels(size: Int): Int = if (dimensionsInPixels) size
    else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.toFloat(), resources.displayMetrics).toInt()
}
