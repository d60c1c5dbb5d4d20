// Stand-in for AATKit's BannerPlacement interface (made by AATKit.createBannerPlacement).
package com.taltator.addapptr

interface BannerPlacement {
    fun requestAd(request: BannerRequest?, listener: BannerRequestCompletionListener?)

    fun cancel(request: BannerRequest)

    fun countAdSpace()
}
