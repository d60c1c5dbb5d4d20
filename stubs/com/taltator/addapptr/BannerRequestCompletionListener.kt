// Stand-in for AATKit's BannerRequestCompletionListener.
package com.taltator.addapptr

interface BannerRequestCompletionListener {
    fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?)
}
