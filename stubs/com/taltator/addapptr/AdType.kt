// Stand-in for AATKit's AdType enum.
package com.taltator.addapptr

enum class AdType {
    BANNER,
    FULLSCREEN,
    NATIVE,
    REWARDED
}
