// Stand-in for AATKit's BannerRequestError: why a banner request gave no layout.
package com.taltator.addapptr

class BannerRequestError(val message: String?)
