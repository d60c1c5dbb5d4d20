/*
 * Treats the ad key as a full VAST URL and splits it into a base URL and a query string.
 * Placeholder values in those query parameters are then filled with device, app and consent data.
 * load sets baseUrl and passes the query on as the key, while the three put hooks add nothing of
 * their own. getParamsMap does the substitution. Placeholders that cannot be filled, such as
 * location or unknown consent, are removed rather than sent.
 */
package com.taltator.addapptr.internal.ad.vast

import android.app.Activity

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AdvertisingIdHelper

/** This class handles requests to generic VAST ad servers. */
internal class GenericVastAd : VASTAd() {

    /**
     * Set from the key in load; reading it before load has run throws, as with any unset lateinit
     * property.
     */
    public override lateinit var baseUrl: String

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        val errorPrefix = "Failed to parse URL for Generic VAST ad."
        // Splitting on every question mark means only the text between the first and second one
        // becomes the query: base?a=1 gives baseUrl base and parameters a=1. A key without a
        // question mark is reported to the listener as a failure and returns false.
        val urlParts = adId.split("\\?".toRegex()).toTypedArray()
        if (urlParts.size > 1) {
            baseUrl = urlParts[0]
            return super.load(activity, urlParts[1], size)
        } else {
            notifyListenerThatAdFailedToLoad(errorPrefix)
            return false
        }
    }

    /**
     * Left empty, like the next two hooks, so only the key's own query parameters reach the
     * request map from this class.
     */
    override fun putDefaultRequestParameters(map: MutableMap<String, String?>) {

    }

    override fun putSDKRequestParameters(map: MutableMap<String, String?>, adId: String?) {

    }

    override fun putGeneralRequestParametersMap(map: MutableMap<String, String?>, generalRequestParams: VASTRequestParameters) {

    }

    /**
     * Each parameter whose value is exactly one of the bracketed placeholders is replaced or
     * dropped; any other value is kept as is. The explicit iterator lets entries be removed during
     * the loop without a ConcurrentModificationException.
     */
    override fun getParamsMap(params: String): HashMap<String, String> {
        val parameters = super.getParamsMap(params)
        val iterator = parameters.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // The advertisingId placeholder always becomes the zero UUID, whatever the consent
            // state.
            when (entry.value) {
                "[timestamp]" -> entry.setValue(System.currentTimeMillis().toString())
                "[advertisingId]" -> entry.setValue(AdvertisingIdHelper.getZeroUuid())
                "[userAgent]" -> {
                    // If the http.agent property is missing, the userAgent placeholder is left
                    // unchanged.
                    val userAgent = System.getProperty("http.agent")
                    if (userAgent != null) {
                        entry.setValue(userAgent)
                    }
                }
                "[ip]" -> entry.setValue(AdRequestParams.getIP())
                "[geoLat]" -> iterator.remove()
                "[geoLong]" -> iterator.remove()
                "[random]" -> entry.setValue(randomValue.toString())
                "[consentSimpleBool]" -> {
                    // Unknown simple consent removes the parameter. Obtained and withheld become 1
                    // and 0 here, or true and false in the string form below, and any other value
                    // keeps the placeholder.
                    when (ConsentHelper.getSimpleConsent()) {
                        NonIABConsent.UNKNOWN -> iterator.remove()
                        NonIABConsent.OBTAINED -> entry.setValue("1")
                        NonIABConsent.WITHHELD -> entry.setValue("0")
                        else -> {}
                    }
                }
                "[consentSimpleString]" -> {
                    when (ConsentHelper.getSimpleConsent()) {
                        NonIABConsent.UNKNOWN -> iterator.remove()
                        NonIABConsent.OBTAINED -> entry.setValue("true")
                        NonIABConsent.WITHHELD -> entry.setValue("false")
                        else -> {}
                    }
                }
                "[consentDetailedString]" -> {
                    // Without a detailed consent string the parameter is dropped instead of being
                    // sent empty.
                    val consentString = ConsentHelper.getConsentString()
                    if (consentString != null) {
                        entry.setValue(consentString)
                    } else {
                        iterator.remove()
                    }
                }
                "[consentRequiredBool]" -> entry.setValue(if (ConsentHelper.isConsentRequired) "1" else "0")
                "[consentRequiredString]" -> entry.setValue(ConsentHelper.isConsentRequired.toString())
                "[appBundle]" -> entry.setValue(activity.applicationContext.packageName)
                "[appName]" -> entry.setValue(getApplicationName(activity))
                "[limitAdTrackingBool]" -> entry.setValue(if (AdvertisingIdHelper.isLimitAdTrackingEnabled) "1" else "0")
                "[limitAdTrackingString]" -> entry.setValue(AdvertisingIdHelper.isLimitAdTrackingEnabled.toString())
            }
        }
        // The map from the base class is returned after being changed in place.
        return parameters
    }

}
