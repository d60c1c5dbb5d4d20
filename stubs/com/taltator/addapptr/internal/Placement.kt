// Stand-in for AATKit's Placement, the base of all placements: its rules (configs) and caps,
// the activity state, one loader for reload and auto-reload (every 30 s), the placement view
// of a banner-sized placement, and the counters (PlacementStats) it reports.
package com.taltator.addapptr.internal

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.PlacementSize
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.config.PlacementConfig

internal class PlacementStats {
    var requests = 0
    var adSpaces = 0
    var impressions = 0
}

internal open class Placement(name: String, val size: PlacementSize, useSingleAdLoader: Boolean, useCaching: Boolean) {
    var id: Int = -1
    val realName: String = name
    val reportingName: String
        get() = if (isAppOpenPlacement()) AppOpenAdPlacement.APP_OPEN_PREFIX + realName else realName
    val stats = PlacementStats()
    val configs: MutableList<AdConfig> = mutableListOf()
    var isActivityResumed: Boolean = false
        private set
    var loadedAd: Ad? = null
        protected set

    private val reloadHandler = Handler(Looper.getMainLooper())
    private val loader = AdLoader(size, stats, name)
    private var placementView: BannerPlacementLayout? = null
    private var autoReload = false
    private val autoReloadRunnable: Runnable = Runnable {
        reload(false)
        reloadHandler.postDelayed(autoReloadRunnable, AUTO_RELOAD_INTERVAL)
    }

    init {
        loader.setListener(object : AdLoader.Delegate {
            override fun onAdRequested(config: AbstractAdConfig) {}
            override fun onAdNotRequested(config: AbstractAdConfig) {}
            override fun onAdResponse(config: AbstractAdConfig) {}
            override fun onAdWillStartLoading(ad: Ad) {}

            override fun onAdLoaded(ad: Ad) {
                handleAdLoad(ad)
                AATKit.delegate?.aatkitHaveAd(id)
            }

            override fun onFailedToLoadAd(reason: String?) {
                AATKit.delegate?.aatkitNoAd(id)
            }
        })
    }

    /** Loads an ad unless the activity is paused, there are no rules, or a load runs (and not forced). */
    open fun reload(force: Boolean): Boolean {
        if (!isActivityResumed || configs.isEmpty() || (loader.isLoading && !force)) return false
        loader.cancel()
        loader.load(configs, null)
        return true
    }

    fun startAutoReload() {
        autoReload = true
        reloadHandler.removeCallbacks(autoReloadRunnable)
        if (isActivityResumed) autoReloadRunnable.run()
    }

    fun stopAutoReload() {
        autoReload = false
        reloadHandler.removeCallbacks(autoReloadRunnable)
    }

    /** The view a banner-sized placement shows its ads in (null for other sizes). */
    fun getPlacementView(): View? {
        val bannerSize = size.bannerSize ?: return null
        return placementView ?: BannerPlacementLayout(bannerSize.width, bannerSize.height, Gravity.CENTER, AATKit.context, false)
            .also { placementView = it }
    }

    open val loadedAdNames: String
        get() = loadedAd?.config?.network?.toString() ?: ""

    fun applyConfigs(configs: List<AdConfig>) {
        this.configs.clear()
        this.configs.addAll(configs)
        configsFinishedDownloading()
    }

    open fun configsFinishedDownloading() {
        if (autoReload) reload(false)
    }

    open fun applyPlacementConfig(placementConfig: PlacementConfig?) {}

    open fun handleAdLoad(ad: Ad) {
        ad.placementId = id
        loadedAd = ad
        if (ad is BannerAd && size.bannerSize != null) (getPlacementView() as BannerPlacementLayout).presentAd(ad)
    }

    open fun handleAdShown(ad: Ad) {
        stats.impressions++
    }

    open fun reportAdSpace(): Boolean {
        stats.adSpaces++
        return true
    }

    open fun getAdType(): AdType = when (size) {
        PlacementSize.Fullscreen -> AdType.FULLSCREEN
        PlacementSize.RewardedVideo -> AdType.REWARDED
        PlacementSize.Native -> AdType.NATIVE
        else -> AdType.BANNER
    }

    open fun isAppOpenPlacement(): Boolean = false

    open fun onResume(activity: Activity) {
        isActivityResumed = true
        loader.onResume(activity)
        if (autoReload) startAutoReload()
    }

    open fun onPause() {
        isActivityResumed = false
        loader.onPause()
        reloadHandler.removeCallbacks(autoReloadRunnable)
    }

    companion object {
        private const val AUTO_RELOAD_INTERVAL = 30_000L
    }
}
