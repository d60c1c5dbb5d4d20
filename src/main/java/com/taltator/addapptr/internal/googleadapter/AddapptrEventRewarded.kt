/*
 * Adapts AATKit rewarded video placements to the Google mobile ads mediation contract: Google
 * calls loadRewardedAd, which sets up AATKit from the server parameter, creates a placement,
 * registers an AATKitListener for it and triggers a reload. The listener's haveAd or noAd answers
 * the stored load callback, and on success the returned MediationRewardedAdCallback becomes
 * `listener`, which receives every later show, video and reward event. The Application's activity
 * lifecycle callbacks drive resume, pause and destroy of the shared adapter state, and destroy
 * removes this placement's listener.
 */
package com.taltator.addapptr.internal.googleadapter

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.PlacementSize
import org.json.JSONException

class AddapptrEventRewarded : Adapter(), MediationRewardedAd {

    companion object {
        const val PARAMETER = "parameter"
    }

    /**
     * Stays -1 until loadRewardedAd creates a placement, so showAd before a load passes -1 to
     * AATKit.
     */
    private var rewardedVideoPlacement = -1
    /**
     * Keeps the lifecycle callbacks registered at most once per instance; onDestroy clears it so a
     * later load registers again.
     */
    private var callbacksRegistered = false
    private var loadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>? = null
    /**
     * Null until haveAd stores the callback returned by onSuccess, so show failures and playback
     * events before a successful load are dropped.
     */
    private var listener: MediationRewardedAdCallback? = null
    private var aatKitListener: AATKitListener? = null
    private var serverParameter: String? = null

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: MutableList<MediationConfiguration>
    ) {
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun getVersionInfo(): VersionInfo {
        return createVersionInfo(AATKitAdmobAdapter.version)
    }

    override fun getSDKVersionInfo(): VersionInfo {
        return createVersionInfo(AATKitAdmobAdapter.sdkVersion)
    }

    /**
     * Splits on dots and reads the first three parts, e.g. "3.12.1" gives VersionInfo(3, 12, 1);
     * fewer than three parts throws IndexOutOfBoundsException and a non-numeric part throws
     * NumberFormatException.
     */
    private fun createVersionInfo(versionString: String): VersionInfo {
        val separatedSplit = versionString.split('.')
        val major = Integer.parseInt(separatedSplit[0])
        val minor = Integer.parseInt(separatedSplit[1])
        val micro = Integer.parseInt(separatedSplit[2])
        return VersionInfo(major, minor, micro)
    }

    @Throws(JSONException::class)
    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        adLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val context = adConfiguration.context
        // Runs before the parameter check, so lifecycle callbacks get registered even when the
        // load then fails.
        registerActivityLifecycleCallbacks(context)
        val parameter = adConfiguration.serverParameters[PARAMETER]
        // When the parameter is missing or not a String, nothing is loaded and the load fails.
        if (parameter is String) {
            serverParameter = parameter
            loadCallback = adLoadCallback
            val adapterConfig = AATKitAdmobAdapter.createConfigJson(serverParameter!!)
            AATKitAdmobAdapter.initializeIfNeeded(adapterConfig, adConfiguration.context)
            rewardedVideoPlacement =
                AATKit.createRewardedVideoPlacement(AATKitAdmobAdapter.getPlacementName(adapterConfig, PlacementSize.RewardedVideo))

            val aatKitListener = createAATKitListener()
            // The listener is attached before reloadPlacement so the haveAd or noAd answer to this
            // reload reaches the stored load callback.
            AATKitAdmobAdapter.addAATKitListener(rewardedVideoPlacement, aatKitListener)
            this.aatKitListener = aatKitListener
            AATKit.reloadPlacement(rewardedVideoPlacement)
        } else {
            adLoadCallback.onFailure(AdError(1, "AATKit couldn't load ad: no parameter", "addapptr.com"))
        }
    }

    private fun registerActivityLifecycleCallbacks(context: Context) {
        val applicationContext = context.applicationContext
        if (!callbacksRegistered && applicationContext is Application) {
            applicationContext.registerActivityLifecycleCallbacks(activityCallbacks)
            callbacksRegistered = true
        }
    }

    override fun showAd(context: Context) {
        // showPlacement answering false is reported as a show failure, but only once a load has
        // succeeded and `listener` is set.
        if (!AATKit.showPlacement(rewardedVideoPlacement)) {
            listener?.onAdFailedToShow(AdError(1, "AATKit couldn't show ad", "addapptr.com"))
        }
    }

    private fun createAATKitListener(): AATKitListener {
        return object : AATKitListener {
            override fun haveAd(placementId: Int) {
                // onSuccess hands back the callback that all later events for this ad go to.
                listener = loadCallback?.onSuccess(this@AddapptrEventRewarded)
            }

            override fun noAd(placementId: Int) {
                loadCallback?.onFailure(AdError(1, "AATKit couldn't load ad", "addapptr.com"))
            }

            /**
             * AATKit pausing the app for the ad is reported to Google as both the ad opening and
             * the video starting.
             */
            override fun pauseForAd(placementId: Int) {
                listener?.onAdOpened()
                listener?.onVideoStart()
            }

            /**
             * Resuming after the ad is reported as video completion followed by the ad closing, in
             * that order.
             */
            override fun resumeAfterAd(placementId: Int) {
                listener?.onVideoComplete()
                listener?.onAdClosed()
            }

            override fun userEarnedIncentive(placementId: Int, aatKitReward: AATKitReward?) {
                // A null AATKit reward still grants a reward, using AddapptrRewardItem's default
                // values.
                listener?.onUserEarnedReward(aatKitReward?.let { aatKitRewardParameters ->
                    AddapptrRewardItem(
                        type = aatKitRewardParameters.name,
                        amount = aatKitRewardParameters.value
                    )
                } ?: AddapptrRewardItem())
            }
        }
    }

    /**
     * Built at construction with this adapter; registerActivityLifecycleCallbacks adds it to the
     * Application and onDestroy removes it.
     */
    private val activityCallbacks = AddapptrActivityLifecycleCallbacks(this)

    fun onResume(activity: Activity) {
        AATKitAdmobAdapter.resume(activity)
    }

    fun onPause(activity: Activity) {
        AATKitAdmobAdapter.pause(activity)
    }

    fun onDestroy(activity: Activity) {
        // Stops this placement's events and, if it was the last placement, tears down the shared
        // adapter state. A later load then sets everything up again.
        AATKitAdmobAdapter.removeAATKitListener(rewardedVideoPlacement)
        AATKitAdmobAdapter.destroy()
        aatKitListener = null
        // The flag is reset only when an Application is present to unregister from, so a null
        // application leaves registration marked as done.
        activity.application?.let {
            it.unregisterActivityLifecycleCallbacks(activityCallbacks)
            callbacksRegistered = false
        }
    }
}
