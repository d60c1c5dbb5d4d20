// Stand-in for AATKit's DFPHelper: puts the child account (network code) set for this app into
// a DFP ad unit path, "/parent/unit" -> "/parent,child/unit".
package com.taltator.addapptr.internal.ad.networkhelpers

internal object DFPHelper {
    var childAccountId: String? = null

    fun addChildAccountIdToKey(adId: String): String {
        val child = childAccountId ?: return adId
        val end = adId.indexOf('/', 1)
        return if (adId.startsWith("/") && end > 0) adId.substring(0, end) + "," + child + adId.substring(end) else adId
    }
}
