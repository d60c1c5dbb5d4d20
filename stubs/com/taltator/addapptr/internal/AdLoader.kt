// Stand-in for AATKit's AdLoader: loads one ad of a placement from its rules (the first config
// of an enabled network) on the main looper after the call returns, as a network would answer
// later, and reports the steps to its delegate.
package com.taltator.addapptr.internal

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.PlacementSize
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.NativePlaceholderAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.TargetingInformation
import java.lang.ref.WeakReference

internal open class AdLoader(val size: PlacementSize, val stats: PlacementStats, val placementName: String) {

    interface Delegate {
        fun onAdRequested(config: AbstractAdConfig)
        fun onAdNotRequested(config: AbstractAdConfig)
        fun onAdResponse(config: AbstractAdConfig)
        fun onAdWillStartLoading(ad: Ad)
        fun onAdLoaded(ad: Ad)
        fun onFailedToLoadAd(reason: String?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: Delegate? = null
    private var activity: WeakReference<Activity>? = null
    private var pendingLoad: Runnable? = null
    private var loadingAd: Ad? = null

    var isLoading: Boolean = false
        private set

    fun setListener(listener: Delegate?) {
        this.listener = listener
    }

    open fun load(configs: List<AdConfig>, targetingInformation: TargetingInformation?) {
        isLoading = true
        val run = Runnable {
            pendingLoad = null
            val activity = activity?.get()
            configs.filter { !AATKit.isNetworkEnabled(it.network) }.forEach { listener?.onAdNotRequested(it) }
            val config = configs.firstOrNull { AATKit.isNetworkEnabled(it.network) }
            if (config == null || activity == null) {
                isLoading = false
                listener?.onFailedToLoadAd(if (config == null) "No ad source for placement $placementName" else "No activity")
                return@Runnable
            }
            stats.requests++
            listener?.onAdRequested(config)
            // This stub builds a placeholder ad chosen only by placement size and banner size. The
            // real AATKit requests the ad from the SDK of config.network, so here every network
            // gives the same kind of ad.
            val ad = when {
                size == PlacementSize.Native -> NativePlaceholderAd()
                config.bannerSize != null -> BannerAd()
                else -> Ad()
            }
            ad.config = config
            ad.targetingInformation = targetingInformation
            ad.loadListener = { loaded, reason ->
                if (loadingAd === ad) {
                    loadingAd = null
                    isLoading = false
                    listener?.onAdResponse(config)
                    if (loaded != null) listener?.onAdLoaded(loaded) else listener?.onFailedToLoadAd(reason)
                }
            }
            loadingAd = ad
            listener?.onAdWillStartLoading(ad)
            ad.load(activity, config.adId, config.bannerSize)
        }
        pendingLoad = run
        handler.post(run)
    }

    fun cancel() {
        pendingLoad?.let { handler.removeCallbacks(it) }
        pendingLoad = null
        loadingAd = null
        isLoading = false
    }

    fun onResume(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun onPause() {
        activity = null
    }
}
