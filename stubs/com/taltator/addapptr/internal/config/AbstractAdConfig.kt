// Stand-in for AATKit's AbstractAdConfig: one ad source of a placement's rules (network, its
// network key, and the banner size it serves, if a banner).
package com.taltator.addapptr.internal.config

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize

internal abstract class AbstractAdConfig(val network: AdNetwork, val adId: String, val bannerSize: BannerSize?)
