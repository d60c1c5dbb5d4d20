/*
 * Bridges a mediated banner request into an AATKit banner placement. requestBannerAd turns the
 * server parameter into config JSON, initializes AATKit through AATKitAdmobAdapter, maps the
 * requested AdSize to a BannerSize and derives the placement name from it. It then creates the
 * placement, registers an AATKitListener under the placement id and requests the ad. The load
 * result comes back through a BannerRequestCompletionListener, while click and close events arrive
 * through the registered AATKitListener; both forward to the stored CustomEventBannerListener.
 * onPause and onResume use the context saved by the request, so they do nothing before one.
 */
package com.taltator.addapptr.internal.googleadapter

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacement
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.Placement

import org.json.JSONException

@Keep
class AddapptrEventBanner : CustomEventBanner {

    /**
     * Every forwarded event goes through safe calls on this field, so nothing is reported while it
     * is null.
     */
    private var listener: CustomEventBannerListener? = null
    private var serverParameter: String? = null
    private var context: Context? = null
    /**
     * After a request this holds one size, because getBannerSizes returns a single-element list in
     * every branch. The first element picks the placement name, the whole list goes into the
     * request, and onDestroy clears it.
     */
    private var bannerSizes: MutableList<BannerSize> = mutableListOf()
    private var bannerPlacement: BannerPlacement? = null
    private var aatKitListener: AATKitListener? = null
    /**
     * This is set only in requestBannerAd.
     */
    private lateinit var placementName: String

    companion object {
        const val EMPTY_JSON = "{}"
    }

    @Throws(JSONException::class)
    override fun requestBannerAd(context: Context, listener: CustomEventBannerListener, serverParameter: String?, size: AdSize, mediationAdRequest: MediationAdRequest, customEventExtras: Bundle?) {
        this.context = context
        this.serverParameter  = serverParameter
        this.listener = listener

        // A null serverParameter falls back to an empty JSON object, so config creation always
        // gets a JSON string; JSONException is declared on the method via @Throws.
        val jsonObject = AATKitAdmobAdapter.createConfigJson(serverParameter ?: EMPTY_JSON)
        AATKitAdmobAdapter.initializeIfNeeded(jsonObject, context)

        val configuration = BannerConfiguration()
        bannerSizes = getBannerSizes(size)
        // The placement name depends on the mapped size: for AdSize.MEDIUM_RECTANGLE it is looked
        // up with Banner300x250.
        placementName = AATKitAdmobAdapter.getPlacementName(jsonObject, bannerSizes.first())

        bannerPlacement = AATKit.createBannerPlacement(placementName, configuration)

        // AATKit events for this placement are routed by its placement id to this listener.
        aatKitListener  = createAATKitListener().also { AATKitAdmobAdapter.addAATKitListener((bannerPlacement as Placement).id, it) }

        // BannerRequest is built with a null argument, and the size list is passed as a set, which
        // here holds only the mapped size.
        val request = BannerRequest(null).apply { setBannerSizes(this@AddapptrEventBanner.bannerSizes.toSet()) }
        bannerPlacement?.requestAd(request, onRequestCompleted())
    }

    override fun onDestroy() {
        // The listener is looked up by the same placement id it was registered under in
        // requestBannerAd, so onDestroy must not run before a request.
        AATKitAdmobAdapter.removeAATKitListener((bannerPlacement as Placement).id)
        // Only this placement's listener is removed by id, and then the shared adapter's destroy
        // is called.
        AATKitAdmobAdapter.destroy()
        aatKitListener = null
        bannerSizes.clear()
    }

    override fun onPause() {
        context?.let { AATKitAdmobAdapter.pause(it) }
    }

    override fun onResume() {
        context?.let { AATKitAdmobAdapter.resume(it) }
    }

    /**
     * Matching uses AdSize equality, so AdSize.BANNER and AdSize(320, 50) both give Banner320x53.
     * AdSize.LEADERBOARD gives Banner768x90, and any size not listed also falls back to
     * Banner320x53.
     */
    private fun getBannerSizes(size: AdSize) = when (size) {
        AdSize.BANNER -> mutableListOf(BannerSize.Banner320x53)
        AdSize(320, 50) -> mutableListOf(BannerSize.Banner320x53)
        AdSize.LEADERBOARD -> mutableListOf(BannerSize.Banner768x90)
        AdSize.FULL_BANNER -> mutableListOf(BannerSize.Banner468x60)
        AdSize.MEDIUM_RECTANGLE -> mutableListOf(BannerSize.Banner300x250)
        AdSize.LARGE_BANNER -> mutableListOf(BannerSize.Banner320x100)
        else -> mutableListOf(BannerSize.Banner320x53)
    }

    /**
     * A non-null layout counts as success and is handed to the listener as the banner view.
     * Otherwise a failure with code 1 is reported, and its message ends with error?.message, or
     * with nothing when AATKit passed no error.
     */
    private fun onRequestCompleted() = object : BannerRequestCompletionListener {
        override fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?) {
            listener?.let {
                if (layout != null)
                    it.onAdLoaded(layout)
                else
                    it.onAdFailedToLoad(AdError(
                        1,
                        "AATKit couldn't load ad. Error message: ${error?.message ?: ""}",
                        "adnetwork.example"
                    ))
            }
        }
    }

    private fun createAATKitListener() = object : AATKitListener {
        override fun haveAd(placementId: Int): Unit = TODO("Not yet implemented")

        override fun noAd(placementId: Int): Unit = TODO("Not yet implemented")

        // When AATKit pauses the app for this ad, the listener is told of a click and then that
        // the user left the application, in that order.
        override fun pauseForAd(placementId: Int) {
            listener?.onAdClicked()
            listener?.onAdLeftApplication()
        }

        // Closing is the counterpart to pauseForAd.
        override fun resumeAfterAd(placementId: Int) {
            listener?.onAdClosed()
        }

        override fun userEarnedIncentive(
            placementId: Int,
            aatKitReward: AATKitReward?
        ): Unit = TODO("Not yet implemented")
    }
}
