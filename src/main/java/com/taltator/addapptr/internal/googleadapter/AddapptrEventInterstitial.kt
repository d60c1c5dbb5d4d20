/*
 * Runs a mediated interstitial through an AATKit fullscreen placement. requestInterstitialAd
 * builds config JSON from the server parameter, initializes AATKit and creates the placement. It
 * then registers an AATKitListener under the placement's id and starts loading with
 * reloadPlacement. Load results and open and close events come back through that listener and are
 * forwarded to the stored CustomEventInterstitialListener. showInterstitial shows the same stored
 * placement id.
 */
package com.taltator.addapptr.internal.googleadapter

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.PlacementSize

import org.json.JSONException

@Keep
class AddapptrEventInterstitial : CustomEventInterstitial {
    private var serverParameter: String? = null
    private var listener: CustomEventInterstitialListener? = null
    private var context: Context? = null
    /**
     * This is -1 until a request creates the placement. onDestroy and showInterstitial use
     * whatever id is stored, so before a request they pass -1.
     */
    private var fullscreenPlacement: Int = -1
    private var aatKitListener: AATKitListener? = null

    companion object {
        const val EMPTY_JSON = "{}"
    }

    @Throws(JSONException::class)
    override fun requestInterstitialAd(
        context: Context,
        listener: CustomEventInterstitialListener,
        serverParameter: String?,
        mediationAdRequest: MediationAdRequest,
        customEventExtras: Bundle?
    ) {
        this.context = context
        this.serverParameter = serverParameter
        this.listener = listener

        val jsonObject = AATKitAdmobAdapter.createConfigJson(serverParameter ?: EMPTY_JSON)
        AATKitAdmobAdapter.initializeIfNeeded(jsonObject, context)

        // The name is looked up with PlacementSize.Fullscreen, the same size used to create the
        // placement.
        val placementName = AATKitAdmobAdapter.getPlacementName(jsonObject, PlacementSize.Fullscreen)
        fullscreenPlacement = AATKit.createPlacement(placementName, PlacementSize.Fullscreen)

        // Because the listener is registered before reloadPlacement, load results reported for
        // this id already find it.
        aatKitListener = createAATKitListener().also { AATKitAdmobAdapter.addAATKitListener(fullscreenPlacement, it) }

        AATKit.reloadPlacement(fullscreenPlacement)
    }


    override fun onDestroy() {
        // Only this placement's listener is removed, and then the shared adapter's destroy is
        // called.
        AATKitAdmobAdapter.removeAATKitListener(fullscreenPlacement)
        AATKitAdmobAdapter.destroy()
        aatKitListener = null
    }

    override fun onPause() {
        context?.let { AATKitAdmobAdapter.pause(it) }
    }

    override fun onResume() {
        context?.let { AATKitAdmobAdapter.resume(it) }
    }

    override fun showInterstitial() {
        AATKit.showPlacement(fullscreenPlacement)
    }

    private fun createAATKitListener(): AATKitListener {
        return object : AATKitListener {
            override fun haveAd(placementId: Int) {
                // Load success carries no payload; the ad stays in the AATKit placement until
                // showInterstitial.
                listener?.onAdLoaded()
            }

            /**
             * Any no-ad result is reported with code 1 and a fixed message, since this callback
             * gets only the placement id.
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

            /**
             * When AATKit pauses the app for the ad, the listener is told the ad opened and then
             * that the user left the application.
             */
            override fun pauseForAd(placementId: Int) {
                listener?.onAdOpened()
                listener?.onAdLeftApplication()
            }

            override fun resumeAfterAd(placementId: Int) {
                listener?.onAdClosed()
            }

            override fun userEarnedIncentive(
                placementId: Int,
                aatKitReward: AATKitReward?
            ): Unit = TODO("Not yet implemented")
        }
    }
}
