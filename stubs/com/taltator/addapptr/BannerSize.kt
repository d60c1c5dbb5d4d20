// Stand-in for AATKit's BannerSize enum: the sizes the project's code names, in dp.
package com.taltator.addapptr

enum class BannerSize(val width: Int, val height: Int) {
    Banner320x53(320, 53),
    Banner320x50(320, 50),
    Banner320x100(320, 100),
    Banner468x60(468, 60),
    Banner768x90(768, 90),
    Banner300x250(300, 250)
}
