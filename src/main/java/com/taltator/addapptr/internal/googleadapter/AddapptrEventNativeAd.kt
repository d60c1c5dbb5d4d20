/*
 * Serves mediated native ads from an AATKit native placement. requestNativeAd initializes AATKit
 * from the server parameter's JSON, creates and reloads the placement, then stores the listener
 * and registers an AATKitListener under the placement id. When haveAd fires, the native ad fetched
 * for that id is wrapped in an AddapptrNativeAdMapper, built with the app resources captured at
 * request time, and passed on. noAd becomes a failure. Pause, resume, click and reward callbacks
 * do nothing here.
 */
package com.taltator.addapptr.internal.googleadapter

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.annotation.Keep

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.PlacementSize

import org.json.JSONException

@Keep
class AddapptrEventNativeAd : CustomEventNative {
    private var listener: CustomEventNativeListener? = null
    private var aatKitListener: AATKitListener? = null
    /**
     * This is -1 until requestNativeAd creates the placement, and onDestroy removes the listener
     * by this value.
     */
    private var placementId: Int = -1

    companion object {
        const val EMPTY_JSON = "{}"
    }

    @Throws(JSONException::class)
    override fun requestNativeAd(
        context: Context,
        listener: CustomEventNativeListener,
        serverParameter: String?,
        nativeMediationAdRequest: NativeMediationAdRequest,
        customEventExtras: Bundle?
    ) {
        // A null serverParameter falls back to an empty JSON object; JSONException is declared on
        // the method via @Throws.
        val jsonObject = AATKitAdmobAdapter.createConfigJson(serverParameter ?: EMPTY_JSON)
        AATKitAdmobAdapter.initializeIfNeeded(jsonObject, context)
        val placementName = AATKitAdmobAdapter.getPlacementName(jsonObject, PlacementSize.Native)
        // The placement id is kept so onDestroy can remove the listener registered below.
        placementId = AATKit.createPlacement(placementName, PlacementSize.Native)
        AATKit.reloadPlacement(placementId)

        this.listener = listener

        // The Resources are captured here because the mapper is built later inside haveAd, and no
        // Context is kept.
        aatKitListener = createAATKitListener(context.resources).also { AATKitAdmobAdapter.addAATKitListener(placementId, it) }
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    /**
     * This only unregisters the listener; unlike the banner and interstitial, it does not call the
     * adapter's destroy.
     */
    override fun onDestroy() {
        AATKitAdmobAdapter.removeAATKitListener(placementId)
        aatKitListener = null
    }

    private fun createAATKitListener(resources: Resources): AATKitListener {
        return object : AATKitListener {
            override fun haveAd(placementId: Int) {
                // When AATKit returns no native ad for the id, haveAd reports nothing to the
                // listener.
                AATKit.getNativeAd(placementId)?.let { nativeAd ->
                    val addapptrNativeAdMapper = AddapptrNativeAdMapper(placementId, nativeAd, resources)
                    listener?.onAdLoaded(addapptrNativeAdMapper)
                }
            }

            /**
             * Failures use code 1 and a fixed message, since the callback gets only the placement
             * id.
             */
            override fun noAd(placementId: Int) {
                listener?.onAdFailedToLoad(
                    AdError(
                        1,
                        "AATKit couldn't load ad",
                        "adnetwork.example"
                    )
                )
            }

            override fun pauseForAd(placementId: Int) {
            }

            override fun resumeAfterAd(placementId: Int) {
            }

            override fun userEarnedIncentive(placementId: Int, aatKitReward: AATKitReward?) {
            }
        }
    }
}
