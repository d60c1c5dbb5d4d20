// Stand-in for AATKit's AdConfig: an ad source as a loader uses it; a rewarded source names the
// reward its ads grant.
package com.taltator.addapptr.internal.config

import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize

internal class AdConfig(network: AdNetwork, adId: String, bannerSize: BannerSize?, val reward: AATKitReward? = null) :
    AbstractAdConfig(network, adId, bannerSize)
