// Stand-in for AATKit's BannerAdProvider: a loader of a multi-size banner placement that serves
// one BannerRequest at a time, from the configs whose size the request accepts.
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.PlacementSize
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.TargetingInformation

internal class BannerAdProvider(size: PlacementSize, stats: PlacementStats, placementName: String) :
    AdLoader(size, stats, placementName) {

    private var request: BannerRequest? = null

    fun setRequest(request: BannerRequest?) {
        this.request = request
    }

    override fun load(configs: List<AdConfig>, targetingInformation: TargetingInformation?) {
        val sizes = request?.bannerSizes
        val targeting = targetingInformation ?: request?.keywordTargeting?.let { TargetingInformation(it) }
        super.load(if (sizes == null) configs else configs.filter { it.bannerSize in sizes }, targeting)
    }
}
