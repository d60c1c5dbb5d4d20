/*
 * Builds the request for a SpotX VAST ad. putSDKRequestParameters stores the ad id as the channel
 * id, which baseUrl appends to the fixed endpoint, and adds a random cb value along with device
 * id, tracking-limit, location and GDPR fields. putDefaultRequestParameters adds the app bundle
 * and name, and the general VAST parameters add nothing.
 */
package com.taltator.addapptr.internal.ad.vast

import android.location.Location
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.LocationUtils

internal class SpotXVASTAd : VASTAd() {
  companion object {
    private const val BASE_URL = "https://search.spotxchange.com/vast/2.0/"
  }

  /**
   * Set only by putSDKRequestParameters and read by baseUrl, so the URL carries the channel of the
   * latest request.
   */
  private var channelId: String? = null

  @Throws(IllegalStateException::class, IllegalArgumentException::class)
  override fun putSDKRequestParameters(map: MutableMap<String, String?>, adId: String?) {
    if (adId == null) {
      throw IllegalArgumentException("Error in ad key, the channel ID is null!")
    }
    channelId = adId
    map["cb"] = randomValue.toString()

    val ifa: String?
    val location: Location?

    // check if GDPR consent is needed
    if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentString() == null) {
      val consentForNetwork = ConsentHelper.getConsentForNetwork(AdNetwork.SPOTX)
      if (consentForNetwork === NonIABConsent.WITHHELD) {
        ifa = AdvertisingIdHelper.getZeroUuid()
        location = null
      } else {
        location = LocationUtils.getLocation()
        ifa = AdvertisingIdHelper.getAdvertisingIdString()
      }
    } else {
      location = LocationUtils.getLocation()
      ifa = AdvertisingIdHelper.getAdvertisingIdString()
    }

    if (ifa != null) {
      map["device[ifa]"] = ifa
    }

    // device[lmt] is always sent, even when device[ifa] is left out.
    map["device[lmt]"] = if (AdvertisingIdHelper.isLimitAdTrackingEnabled) "1" else "0"

    if (location != null) {
      map["device[geo][lat]"] = location.latitude.toString()
      map["device[geo][lon]"] = location.longitude.toString()
    }

    map["regs[gdpr]"] = if (ConsentHelper.isConsentRequired) "1" else "0"

    // user[consent] carries the consent string when present; otherwise it falls back to the
    // per-network consent for config.network, giving "1" for OBTAINED, "0" for WITHHELD and no
    // entry for any other value.
    val consentString = ConsentHelper.getConsentString()
    if (consentString != null) {
      map["user[consent]"] = consentString
    } else {
      // consent string is null, but check if we already have consent for this ad network.
      val nonIABConsent = ConsentHelper.getConsentForNetwork(config.network)
      when (nonIABConsent) {
        NonIABConsent.OBTAINED -> {
          map["user[consent]"] = "1" // consent for this network was already obtained
        }
        NonIABConsent.WITHHELD -> {
          map["user[consent]"] = "0" // consent for this network was refused
        }
        else -> Unit
      }
    }
  }

  override fun putDefaultRequestParameters(map: MutableMap<String, String?>) {
    map["app[bundle]"] = activity.applicationContext.packageName
    map["app[name]"] = getApplicationName(activity)
  }

  /**
   * Appends channelId to BASE_URL, so a channel "123" gives ".../vast/2.0/123".
   */
  override val baseUrl: String get() {
    return BASE_URL + channelId
  }

  override fun putGeneralRequestParametersMap(
    map: MutableMap<String, String?>,
    generalRequestParams: VASTRequestParameters
  ) {
  }
}
