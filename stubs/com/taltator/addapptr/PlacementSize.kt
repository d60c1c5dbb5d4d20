// Stand-in for AATKit's PlacementSize enum: the sizes the project's code names; a banner size
// carries its BannerSize.
package com.taltator.addapptr

enum class PlacementSize(val bannerSize: BannerSize?) {
    Banner320x53(BannerSize.Banner320x53),
    Banner300x250(BannerSize.Banner300x250),
    MultiSizeBanner(null),
    Fullscreen(null),
    RewardedVideo(null),
    Native(null)
}
