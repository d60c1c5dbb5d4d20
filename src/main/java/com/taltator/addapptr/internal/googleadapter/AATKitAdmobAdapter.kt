/*
 * Acts as the single AATKit delegate for the Google adapter. It parses the server parameter into a
 * JSON config, initializes AATKit once from it with an Activity, and tracks pause and resume so
 * that AATKit only sees state changes. It also forwards per-placement AATKit callbacks to the
 * listener registered for that placement. Callers register with addAATKitListener and remove the
 * listener when done; destroy lets the next initializeIfNeeded re-initialize once no listeners
 * remain.
 */
package com.taltator.addapptr.internal.googleadapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.ad.VASTAdData
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
internal object AATKitAdmobAdapter : AATKit.Delegate {

  private const val TEST_ID = "testId"
  private const val INITIAL_RULES = "initialRules"
  private const val SHOULD_CACHE_RULES = "shouldCacheRules"
  private const val ALTERNATIVE_BUNDLE_ID = "alternativeBundleId"
  private const val SHOULD_REPORT_USING_ALTERNATIVE_BUNDLE_ID = "shouldReportUsingAlternativeBundleId"
  private const val USE_DEBUG_SHAKE = "useDebugShake"
  private const val PLATFORM = "platform"
  private const val PLACEMENT_NAME = "placementName"

  private const val DEFAULT_PLACEMENT_NAME_PREFIX = "Admob"
  private const val VERSION = "1.0.0"

  /**
   * Callbacks look listeners up by the Int placement id, so a listener only receives events if its
   * key equals that Int.
   */
  private val listeners: MutableMap<Any, AATKitListener> = mutableMapOf()

  private var initialized = false
  /**
   * Starts true; initializeIfNeeded sets it false after its own onActivityResume call, so pause
   * and resume only reach AATKit when the state actually changes.
   */
  private var paused = true

  val version: String
    get() = VERSION

  val sdkVersion: String
    get() = AATKit.getVersion()

  /**
   * A missing, non-string or empty placementName falls back to "Admob" followed by the string form
   * of size.
   */
  fun getPlacementName(configJson: JSONObject, size: Any) = (getJSONParameter<String>(configJson, PLACEMENT_NAME)
    ?: "")
    .takeIf { it.isNotEmpty() }
    ?: "$DEFAULT_PLACEMENT_NAME_PREFIX$size"

  fun initializeIfNeeded(
    configJson: JSONObject,
    context: Context
  ) {
    if (initialized) {
      return
    }

    // With a non-Activity context nothing is initialized and initialized stays false, so a later
    // call with an Activity still initializes.
    if (context !is Activity) {
      return
    }
    AATKit.init(createConfiguration(configJson, context))
    AATKit.onActivityResume(context)
    paused = false
    initialized = true
  }

  /**
   * Empty input gives an empty placementName, and text that parses as a JSON object is used as is.
   * Anything else, such as "MyBanner", becomes {"placementName": "MyBanner"}.
   */
  fun createConfigJson(serverParameter: String) = if (serverParameter.isEmpty()) {
    JSONObject().put(PLACEMENT_NAME, "")
  } else {
    if (isJson(serverParameter)) {
      JSONObject(serverParameter)
    } else {
      JSONObject().put(PLACEMENT_NAME, serverParameter)
    }
  }

  private fun isJson(content: String): Boolean {
    return try {
      JSONObject(content)
      true
    } catch (e: JSONException) {
      false
    }
  }

  private fun createConfiguration(configJson: JSONObject, activity: Activity): AATKitConfiguration {
    return AATKitConfiguration(activity.applicationContext as Application).apply {
      setDelegate(this@AATKitAdmobAdapter)
      // Each setting is applied only when its key is present with the expected type; for example,
      // a testId given as the string "5" is ignored.
      getJSONParameter<Int>(configJson, TEST_ID)?.let {
        this.setTestModeAccountId(it)
      }
      getJSONParameter<String>(configJson, INITIAL_RULES)?.let {
        this.setInitialRules(it)
      }
      getJSONParameter<Boolean>(configJson, SHOULD_CACHE_RULES)?.let {
        this.setShouldCacheRules(it)
      }
      getJSONParameter<String>(configJson, ALTERNATIVE_BUNDLE_ID)?.let {
        this.setAlternativeBundleId(it)
      }
      getJSONParameter<Boolean>(configJson, SHOULD_REPORT_USING_ALTERNATIVE_BUNDLE_ID)?.let {
        this.setShouldReportUsingAlternativeBundleId(it)
      }
      getJSONParameter<Boolean>(configJson, USE_DEBUG_SHAKE)?.let {
        this.setUseDebugShake(it)
      }
      getJSONParameter<String>(configJson, PLATFORM)?.let {
        setPlatform(getPlatform(it))
      }
    }
  }

  /**
   * Returns null when the key is missing or its value is not a T.
   */
  private inline fun <reified T> getJSONParameter(jsonObject: JSONObject, key: String): T? {
    return jsonObject
      .takeIf { it.has(key) && it.get(key) is T }
      ?.get(key) as? T
  }

  private fun getPlatform(stringValue: String): AATKitConfiguration.Platform {
    // Matching ignores case; any value other than "huawei" yields ANDROID.
    return when (stringValue.lowercase()) {
      "android" -> AATKitConfiguration.Platform.ANDROID
      "huawei" -> AATKitConfiguration.Platform.HUAWEI
      else -> AATKitConfiguration.Platform.ANDROID
    }
  }

  override fun aatkitObtainedAdRules(fromTheServer: Boolean) {
    // not needed
  }

  override fun aatkitHaveAd(placementId: Int) {
    listeners[placementId]?.haveAd(placementId)
  }

  override fun aatkitNoAd(placementId: Int) {
    listeners[placementId]?.noAd(placementId)
  }

  override fun aatkitShowingEmpty(placementId: Int) {
    // not needed
  }

  override fun aatkitPauseForAd(placementId: Int) {
    listeners[placementId]?.pauseForAd(placementId)
  }

  override fun aatkitResumeAfterAd(placementId: Int) {
    listeners[placementId]?.resumeAfterAd(placementId)
  }

  override fun aatkitUnknownBundleId() {
    // not needed
  }

  override fun aatkitUserEarnedIncentive(placementId: Int, aatKitReward: AATKitReward?) {
    listeners[placementId]?.userEarnedIncentive(placementId, aatKitReward)
  }

  override fun aatkitHaveAdForPlacementWithBannerView(
    placementId: Int,
    bannerView: BannerPlacementLayout
  ) {
    // not needed
  }

  override fun aatkitHaveVASTAd(placementId: Int, data: VASTAdData) {
    // not needed
  }

  /**
   * Resets the adapter only once no placement has a listener left, so other placements keep
   * theirs. This does not change paused and makes no AATKit call. The next initializeIfNeeded
   * then calls AATKit.init again.
   */
  fun destroy() {
    if (listeners.isNotEmpty()) return
    initialized = false
  }

  fun pause(context: Context) {
    // Does nothing before initialization or with a non-Activity context; paused prevents calling
    // onActivityPause twice in a row.
    if (!initialized) return
    if (!paused && context is Activity) {
      AATKit.onActivityPause(context)
      paused = true
    }
  }

  fun resume(context: Context) {
    // Mirrors pause: onActivityResume runs only on the change from paused, and only with an
    // Activity.
    if (!initialized) return
    if (paused && context is Activity) {
      AATKit.onActivityResume(context)
      paused = false
    }
  }

  fun addAATKitListener(
    placement: Any,
    aatKitListener: AATKitListener
  ) {
    // A second listener for the same placement replaces the first.
    listeners[placement] = aatKitListener
  }

  fun removeAATKitListener(placement: Any) {
    listeners.remove(placement)
  }
}
