/*
 * Builds the query parameters for a VAST ad request to SmartAdServer. load first turns the
 * targeting keyword map into one string kept in keywords, then hands off to the base class.
 * putSDKRequestParameters splits the ad id into three ids and adds device, consent, keyword and
 * location values. putDefaultRequestParameters adds app identity and default ab, out and vaf
 * values, and putGeneralRequestParametersMap replaces ab and out when the general parameters
 * supply them. baseUrl is a fixed endpoint.
 */
package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import android.location.Location
import android.text.TextUtils
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.ad.vast.SmartAdServerVASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal class SmartAdServerVASTAd : VASTAd() {

  /**
   * Semicolon-joined targeting string, sent as tgt when not null; a load without a keyword map
   * leaves the value from an earlier load in place.
   */
  private var keywords: String? = null

  override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
    val targetingInfo = targetingInformation
    // Set before super.load; when no keyword map is given, the previous value is kept rather than
    // cleared.
    if (targetingInfo != null && targetingInfo.keywordTargetingMap != null) {
      keywords = convertTargetingInformationToString(targetingInfo)
    }
    return super.load(activity, adId, size)
  }

  private fun convertTargetingInformationToString(targetingInfo: TargetingInformation): String {
    val keywordStringsList = ArrayList<String>()
    val kruxIds = ArrayList<String>()

    val keywordsMap = targetingInfo.keywordTargetingMap!!
    for ((key, value) in keywordsMap) {
      for (v in value) {
        // Values made only of digits go to a second group; TextUtils.isDigitsOnly is also true for
        // an empty string, so an empty value lands there too. Example: {"a": ["x", "12"], "b":
        // ["y"]} gives "a=x;b=y;|a=12".
        if (TextUtils.isDigitsOnly(v)) {
          kruxIds.add("$key=$v")
        } else {
          keywordStringsList.add("$key=$v")
        }
      }
    }
    // Without digit-only values the result is just the keyword list, which may be empty; with them
    // the two groups are joined by ";|", giving ";|a=12" when there are no other keywords.
    return if (kruxIds.isEmpty()) {
      TextUtils.join(";", keywordStringsList)
    } else "${TextUtils.join(";", keywordStringsList)};|${TextUtils.join(";", kruxIds)}"
  }

  @Throws(IllegalStateException::class, IllegalArgumentException::class)
  override fun putSDKRequestParameters(map: MutableMap<String, String?>, adId: String?) {
    if (adId == null) {
      throw IllegalArgumentException("Error, the ad key is null!")
    }
    // Expects at least three colon-separated parts: "1:2:3" maps to fmtid 1, pgid 2 and siteid 3,
    // parts past the third are ignored, and "1:2" throws.
    val keyParts: List<String> = adId.split(":".toRegex())
    if (keyParts.size < 3) {
      if (Logger.isLoggable(Log.WARN)) {
        Logger.w(this, "not enough arguments for SmartAdServer config")
      }
      throw IllegalArgumentException("not enough arguments in adId.")
    }
    map["fmtid"] = keyParts[0]
    map["pgid"] = keyParts[1]
    map["siteid"] = keyParts[2]

    var uid: String?
    val location: Location?

    // check if GDPR consent is needed
    if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentString() == null) {
      val consentForNetwork =
        ConsentHelper.getConsentForNetwork(AdNetwork.SMARTAD)
      if (consentForNetwork === NonIABConsent.WITHHELD) {
        uid = AdvertisingIdHelper.getZeroUuid()
        location = null
      } else {
        location = LocationUtils.getLocation()
        uid = AdvertisingIdHelper.getAdvertisingIdString()
      }
    } else {
      location = LocationUtils.getLocation()
      uid = AdvertisingIdHelper.getAdvertisingIdString()
    }

    // uid can still be null here when no advertising id is available, and then it is left out.
    if (uid != null) {
      map["uid"] = uid
    }
    map["oc"] = "1"
    map["pb"] = "0"
    map["ps"] = "1"
    map["tmstp"] = randomValue.toString()
    map["vcn"] = "s"
    map["visit"] = "M"
    if (keywords != null) {
      map["tgt"] = keywords
    }
    // gdpr_consent is added only if a consent string exists, so with consent required but no
    // string only gdpr=1 is sent.
    if (ConsentHelper.isConsentRequired) {
      map["gdpr"] = "1"
      val consentString = ConsentHelper.getConsentString()
      if (consentString != null) {
        map["gdpr_consent"] = consentString
      }
    } else {
      map["gdpr"] = "0"
    }
    if (location != null) {
      map["latitude"] = location.latitude.toString()
      map["longitude"] = location.longitude.toString()
    }
  }

  override fun putDefaultRequestParameters(map: MutableMap<String, String?>) {
    map["appname"] = getApplicationName(activity.applicationContext)
    map["buid"] = activity.applicationContext.packageName
    map["ab"] = "1"
    map["out"] = "vast2"
    map["vaf"] = "0"
  }

  override val baseUrl: String get() {
    return "https://diff.smartadserver.com/ac?"
  }

  public override fun putGeneralRequestParametersMap(
    map: MutableMap<String, String?>,
    generalRequestParams: VASTRequestParameters
  ) {
    val videoType =
      SmartAdServerVASTRequestParameters.convertVideoTypeToParameterValue(generalRequestParams.videoType)
    // Replaces any ab and out already in the map, such as the defaults from
    // putDefaultRequestParameters; a VASTVersion of 3 gives out=vast3.
    if (videoType != null) {
      map["ab"] = videoType
    }
    if (generalRequestParams.VASTVersion != null) {
      map["out"] = "vast" + generalRequestParams.VASTVersion
    }
  }
}
