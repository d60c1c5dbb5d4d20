/*
 * Turns a colon-separated network key and the current app, device and consent state into one JSON
 * banner request, and posts it to the host named in that key. makeRequest parses the key and
 * builds nested imp, app, device, regs and optional user objects. It then hands the serialized
 * body to PostRequest, and the response or failure text comes back through the caller's
 * LoadListener. Consent is read from ConsentHelper twice: first to decide whether the real
 * advertising ID and location are sent, then to fill the gdpr flag and consent string. The Boolean
 * result only says whether the request was handed off.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.content.Context
import android.location.Location
import android.util.Log

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.http.PostRequest
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object RubiconHelper {

    fun makeRequest(activity: Activity, adId: String, bannerSize: BannerSize?,
                    targetingInformation: TargetingInformation?, adConfig: AdConfig, listener: LoadListener): Boolean {
        // The key needs at least six colon-separated parts, and any extra parts are ignored. The
        // host itself contains a colon, so its first two parts are joined again below: a:b:c:d:e:f
        // gives host a:b, account c, site d, zone e and size f.
        val attributes = adId.split(":".toRegex()).toTypedArray()
        // A short key is reported to the listener and also returns false, so the caller sees the
        // failure both ways.
        if (attributes.size < 6) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(RubiconHelper::class.java, "not enough arguments for Rubicon config! Check your network key configuration.")
            }
            listener.onFailed("adId doesn't have the four required parts")
            return false
        }
        val host = attributes[0] + ":" + attributes[1]
        val accountId = attributes[2]
        val siteId = attributes[3]
        val zoneId = attributes[4]
        val sizeId = attributes[5]

        try {
            val requestJsonObject = JSONObject()

            val imp = JSONObject()
            val impJsonArray = JSONArray()

            val banner = JSONObject()
            val bannerExt = JSONObject()

            val bannerRp = JSONObject()
            val impExt = JSONObject()
            val impRp = JSONObject()
            val app = JSONObject()
            val publisher = JSONObject()
            val publisherExt = JSONObject()

            val publisherRp = JSONObject()
            val appExt = JSONObject()
            val siteRp = JSONObject()
            val device = JSONObject()
            val geo = JSONObject()
            val regs = JSONObject()
            val regsExt = JSONObject()

            banner.put("id", "1")
            // Banner320x53 is sent as 320 by 50 rather than its own dimensions, and a null size
            // leaves w and h out entirely.
            if (bannerSize === BannerSize.Banner320x53) {
                banner.put("w", 320)
                banner.put("h", 50)
            } else if (bannerSize != null) {
                banner.put("w", bannerSize.width)
                banner.put("h", bannerSize.height)
            }

            banner.put("api", 5)

            bannerRp.put("size_id", sizeId)
            bannerRp.put("mime", "text/html")

            bannerExt.put("rp", bannerRp)

            banner.put("ext", bannerExt)

            imp.put("banner", banner)

            imp.put("id", "1")

            impRp.put("zone_id", zoneId)
            // Keyword targeting goes under imp.ext.rp.target only when a keyword map exists; an
            // empty map still sends an empty target object.
            if (targetingInformation != null) {
                val targetingJsonObject = JSONObject()
                targetingInformation.keywordTargetingMap?.forEach { (key, value) -> targetingJsonObject.put(key, value) }
                if (targetingInformation.keywordTargetingMap != null) {
                    impRp.put("target", targetingJsonObject)
                }
            }
            impExt.put("rp", impRp)

            imp.put("ext", impExt)

            impJsonArray.put(imp)

            app.put("name", getApplicationName(activity.applicationContext))
            app.put("bundle", activity.applicationContext.packageName)

            publisherRp.put("account_id", accountId)
            publisherExt.put("rp", publisherRp)
            publisher.put("ext", publisherExt)
            app.put("publisher", publisher)

            siteRp.put("site_id", siteId)
            appExt.put("rp", siteRp)
            app.put("ext", appExt)

            // Do-not-track and limit-ad-tracking both come from the same limit-ad-tracking
            // setting, so the two values always match.
            val dntAndLmt = if (AdvertisingIdHelper.isLimitAdTrackingEnabled) "1" else "0"
            device.put("dnt", dntAndLmt)
            device.put("lmt", dntAndLmt)

            // User consent
            val hasConsent: Boolean

            // ifa and location are each assigned exactly once below, depending on hasConsent.
            val ifa: String?
            val location: Location?

            if (ConsentHelper.isConsentRequired) {
                // When consent is required and a consent string exists, the ad-ID consent check
                // decides; without a string, only an OBTAINED non-IAB consent for Rubicon counts.
                // When consent is not required, the real identifiers are always sent.
                if (ConsentHelper.getConsentString() != null) {
                    // checking consent for the advertising id
                    hasConsent = ConsentHelper.addApptrHasConsentForAdId()
                } else {
                    hasConsent = ConsentHelper.getConsentForNetwork(AdNetwork.RUBICON)
                            .let { it == NonIABConsent.OBTAINED }
                }
            } else {
                // No consent requested, include ifa and location data
                hasConsent = true
            }

            var consentString: String? = null
            var userJsonObject: JSONObject? = null
            // Without consent the device still gets an ifa, but it is the zero UUID from
            // AdvertisingIdHelper, and no geo object is added.
            if (hasConsent) {
                ifa = AdvertisingIdHelper.getAdvertisingIdString()
                location = LocationUtils.getLocation()
            } else {
                ifa = AdvertisingIdHelper.getZeroUuid()
                location = null
            }
            device.put("ifa", ifa)
            device.put("ua", System.getProperty("http.agent"))
            device.put("ip", AdRequestParams.getIP())
            // Coordinates are written as strings, and geo appears only when a location is actually
            // available.
            if (location != null) {
                geo.put("lat", location.latitude.toString())
                geo.put("lon", location.longitude.toString())
                geo.put("type", "GPS")
                device.put("geo", geo)
            }
            device.put("os", "Android")

            // Check if consent required, otherwise set it to false
            if (ConsentHelper.isConsentRequired) {
                regsExt.put("gdpr", "1")

                // Use the consent string if available
                val addApptrConsentString = ConsentHelper.getConsentString()
                // The consent string takes priority. Only when it is absent does a WITHHELD
                // non-IAB consent for the configured network produce the literal opt-out value. In
                // every other case no user object is sent.
                if (addApptrConsentString != null) {
                    consentString = addApptrConsentString
                } else {
                    // Check if consent is withheld via nonIABConsent for given network
                    if (ConsentHelper.getConsentForNetwork(adConfig.network) == NonIABConsent.WITHHELD) {
                        consentString = "opt-out"
                    }
                }
                if (consentString != null) {
                    // Add it to request json
                    userJsonObject = JSONObject()
                    val userExt = JSONObject()
                    userExt.put("consent", consentString)
                    userJsonObject.put("ext", userExt)
                }
            } else {
                // Consent is not required -> set to zero
                regsExt.put("gdpr", "0")
            }

            regs.put("ext", regsExt)

            // Every call gets a fresh random UUID as the request id.
            requestJsonObject.put("id", UUID.randomUUID())
            requestJsonObject.put("imp", impJsonArray)
            requestJsonObject.put("app", app)
            requestJsonObject.put("device", device)
            requestJsonObject.put("regs", regs)
            if (userJsonObject != null) {
                requestJsonObject.put("user", userJsonObject)
            }


            val requestJson = requestJsonObject.toString()

            val requestListener = object : PostRequest.RequestListener {
                override fun onSuccess(response: String) {
                    listener.onSucceeded(response)
                }

                override fun onFailure(reason: String) {
                    listener.onFailed(reason)
                }
            }
            // The host, serialized body and credentials go to PostRequest, whose outcome reaches
            // the caller only through requestListener; returning true means the request was handed
            // off.
            PostRequest(host, requestJson, requestListener, "<RUBICON_USERNAME>", "<RUBICON_PASSWORD>")
            return true
        } catch (e: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(RubiconHelper::class.java, "Error preparing JSON for Rubicon request.", e)
            }
            return false
        }

    }

    /**
     * A label resource id of 0 means the label is not a resource, so the non-localized label is
     * used; otherwise the string resource is resolved through the context.
     */
    private fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
    }

    /**
     * Callback for makeRequest: onSucceeded receives the raw response text, and onFailed receives
     * a reason from either the key check or the HTTP request.
     */
    interface LoadListener {
        fun onSucceeded(response: String)
        fun onFailed(reason: String)
    }
}
