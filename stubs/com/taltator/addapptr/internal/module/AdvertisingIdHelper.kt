// Stand-in for AATKit's AdvertisingIdHelper: there is no advertising-id service here, so the id
// is null; the zero UUID stands in where an id may not be sent; the limit-ad-tracking flag can
// be set.
package com.taltator.addapptr.internal.module

internal object AdvertisingIdHelper {
    private const val ZERO_UUID = "00000000-0000-0000-0000-000000000000"

    var isLimitAdTrackingEnabled: Boolean = false

    fun getAdvertisingIdString(): String? = null

    fun getZeroUuid(): String = ZERO_UUID
}
