// Stand-in for AATKit's AdRequestParams: the device's first non-loopback IPv4 address ("" if
// there is none).
package com.taltator.addapptr.internal.http

import java.net.Inet4Address
import java.net.NetworkInterface

internal object AdRequestParams {
    fun getIP(): String = try {
        NetworkInterface.getNetworkInterfaces().toList()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress ?: ""
    } catch (e: Exception) {
        ""
    }
}
