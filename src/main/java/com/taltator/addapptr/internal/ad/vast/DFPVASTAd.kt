/*
 * Builds query parameters for a VAST video request to a fixed ad-server endpoint by overriding the
 * VASTAd hooks. load rewrites the key with DFPHelper, caches keyword targeting as a string, and
 * delegates to the base load. The put methods fill the parameter map with the key, identifiers,
 * defaults and general options. Consent state decides whether the real advertising ID is sent and
 * whether the non-personalized flags npa and rdp are added.
 */
package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import android.text.TextUtils

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.ad.vast.DFPVASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.TargetingInformation

internal class DFPVASTAd : VASTAd() {

    override val baseUrl: String
        get() = "https://pubads.g.doubleclick.net/gampad/ads"

    /**
     * Keyword string built in load and read by putSDKRequestParameters as cust_params; null means
     * no keyword targeting is sent.
     */
    private var keywords: String? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        val key = DFPHelper.addChildAccountIdToKey(adId)
        val targetingInformation = targetingInformation
        if (targetingInformation != null && targetingInformation.keywordTargetingMap != null) {
            keywords = convertTargetingInformationToString(targetingInformation)
        }
        return super.load(activity, key, size)
    }

    /**
     * Joins each keyword's values with commas and the keyword pairs with ampersands, so {a=[x,y],
     * b=[z]} becomes a=x,y&b=z. It is only called after load has checked that the map is non-null,
     * which the !! relies on.
     */
    private fun convertTargetingInformationToString(targetingInformation: TargetingInformation): String {
        val stringSet = ArrayList<String>()
        targetingInformation.keywordTargetingMap!!.entries.forEach { entry ->
            val keyword = entry.key
            val values = ArrayList(entry.value)
            val valuesString = TextUtils.join(",", values)
            stringSet.add("$keyword=$valuesString")
        }
        return TextUtils.join("&", stringSet)
    }

    override fun putSDKRequestParameters(map: MutableMap<String, String?>, adId: String?) {
        requireNotNull(adId) { "Error, the ad key is null!" }
        map["iu"] = adId
        map["env"] = "vp"
        map["gdfp_req"] = "1"
        map["correlator"] = randomValue.toString()
        val ifa: String?
        if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            ifa = AdvertisingIdHelper.getZeroUuid()
        } else {
            ifa = AdvertisingIdHelper.getAdvertisingIdString()
        }
        if (ifa != null) {
            map["rdid"] = ifa
        }
        map["is_lat"] = if (AdvertisingIdHelper.isLimitAdTrackingEnabled) "1" else "0"
        map["idtype"] = "adid"
        // The same condition also asks for non-personalized ads through npa and rdp.
        if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            map["npa"] = "1"
            map["rdp"] = "1"
        }

        keywords?.let { map["cust_params"] = it }
    }

    override fun putDefaultRequestParameters(map: MutableMap<String, String?>) {
        val appName = activity.applicationContext.packageName
        map["url"] = appName

        map["unviewed_position_start"] = "1"
        map["sz"] = "400x300"
        map["tfcd"] = "1"
        // Default output is VAST 2; putGeneralRequestParametersMap overwrites it when a VAST
        // version is given.
        map["output"] = "xml_vast2"
    }

    override fun putGeneralRequestParametersMap(map: MutableMap<String, String?>, generalRequestParams: VASTRequestParameters) {
        val videoType = DFPVASTRequestParameters.convertVideoTypeToParameterValue(generalRequestParams.videoType)
        // vpos is set only when the video type converts to a parameter value.
        if (videoType != null) {
            map["vpos"] = videoType
        }

        // A VASTVersion of 3 sets output to xml_vast3, overwriting any earlier output in the map;
        // without a version the existing value stays.
        generalRequestParams.VASTVersion?.let { map["output"] = "xml_vast$it" }
    }
}
