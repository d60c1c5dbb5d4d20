// Stand-in for AATKit, the ad SDK's entry point: placements are made here (ids are indexes),
// each gets rules for the plain placeholder network of its size and no caps; events go to the
// delegate of the configuration given to init (init may be called again, e.g. by the AdMob
// adapter after destroy).
package com.taltator.addapptr

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.ad.NativeAdData
import com.taltator.addapptr.ad.VASTAdData
import com.taltator.addapptr.internal.AppOpenAdPlacement
import com.taltator.addapptr.internal.BannerPlacementImplementation
import com.taltator.addapptr.internal.FullscreenPlacement
import com.taltator.addapptr.internal.Placement
import com.taltator.addapptr.internal.ad.NativePlaceholderAd
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import java.lang.ref.WeakReference

object AATKit {

    interface Delegate {
        fun aatkitHaveAd(placementId: Int)
        fun aatkitNoAd(placementId: Int)
        fun aatkitPauseForAd(placementId: Int)
        fun aatkitResumeAfterAd(placementId: Int)
        fun aatkitShowingEmpty(placementId: Int)
        fun aatkitUserEarnedIncentive(placementId: Int, aatKitReward: AATKitReward?)
        fun aatkitObtainedAdRules(fromTheServer: Boolean)
        fun aatkitUnknownBundleId()
        fun aatkitHaveAdForPlacementWithBannerView(placementId: Int, bannerView: BannerPlacementLayout)
        fun aatkitHaveVASTAd(placementId: Int, data: VASTAdData)
    }

    private const val VERSION = "1.0.0"

    private var configuration: AATKitConfiguration? = null
    private var resumedActivity: WeakReference<Activity>? = null
    private val disabledNetworks = mutableSetOf<AdNetwork>()
    internal val placements = mutableListOf<Placement>()
    internal lateinit var context: Context

    internal val delegate: Delegate?
        get() = configuration?.delegate

    fun init(configuration: AATKitConfiguration) {
        this.configuration = configuration
        context = configuration.application
        SharedPreferencesHelper.init(context)
    }

    /**
     * This stub reports a fixed string, not the release of the SDK in use.
     */
    fun getVersion(): String = VERSION

    fun setNetworkEnabled(network: AdNetwork, enabled: Boolean) {
        if (enabled) disabledNetworks.remove(network) else disabledNetworks.add(network)
    }

    internal fun isNetworkEnabled(network: AdNetwork): Boolean = network !in disabledNetworks

    fun onActivityResume(activity: Activity) {
        resumedActivity = WeakReference(activity)
        placements.forEach { it.onResume(activity) }
    }

    fun onActivityPause(activity: Activity) {
        resumedActivity = null
        placements.forEach { it.onPause() }
    }

    fun createPlacement(name: String, size: PlacementSize): Int =
        add(if (size == PlacementSize.Fullscreen) FullscreenPlacement(name, size) else Placement(name, size, true, false)).id

    fun createRewardedVideoPlacement(name: String): Int =
        add(FullscreenPlacement(name, PlacementSize.RewardedVideo)).id

    fun createAppOpenAdPlacement(name: String): Int =
        add(AppOpenAdPlacement(name)).id

    fun createBannerPlacement(name: String, configuration: BannerConfiguration?): BannerPlacement? =
        add(BannerPlacementImplementation(name, context, configuration))

    private fun <T : Placement> add(placement: T): T {
        placement.id = placements.size
        placements.add(placement)
        val sizes = placement.size.bannerSize?.let { listOf(it) }
            ?: if (placement.size == PlacementSize.MultiSizeBanner) BannerSize.values().toList() else listOf(null)
        // Each placement's rules are set locally, at creation, with the EMPTY network, unlike
        // AATKit, which obtains its ad rules from its server.
        placement.applyPlacementConfig(PlacementConfig())
        placement.applyConfigs(sizes.map { AdConfig(AdNetwork.EMPTY, "", it) })
        resumedActivity?.get()?.let { placement.onResume(it) }
        return placement
    }

    private fun placement(placementId: Int): Placement? = placements.getOrNull(placementId)

    fun reloadPlacement(placementId: Int): Boolean = placement(placementId)?.reload(false) ?: false

    fun startPlacementAutoReload(placementId: Int) {
        placement(placementId)?.startAutoReload()
    }

    fun stopPlacementAutoReload(placementId: Int) {
        placement(placementId)?.stopAutoReload()
    }

    fun showPlacement(placementId: Int): Boolean = (placement(placementId) as? FullscreenPlacement)?.show() ?: false

    fun getPlacementView(placementId: Int): View? = placement(placementId)?.getPlacementView()

    fun reportAdSpaceForPlacement(placementId: Int) {
        placement(placementId)?.reportAdSpace()
    }

    /** The loaded native ad of the placement (null if none is loaded). */
    fun getNativeAd(placementId: Int): NativeAdData? {
        val placement = placement(placementId) ?: return null
        val ad = placement.loadedAd as? NativePlaceholderAd ?: return null
        return ad.data
    }

    fun getNativeAdTitle(nativeAd: NativeAdData): String? = nativeAd.title

    fun getNativeAdDescription(nativeAd: NativeAdData): String? = nativeAd.description

    fun getNativeAdCallToAction(nativeAd: NativeAdData): String? = nativeAd.callToAction

    fun getNativeAdAdvertiser(nativeAd: NativeAdData): String? = nativeAd.advertiser

    fun getNativeAdRating(nativeAd: NativeAdData): NativeAdData.Rating? = nativeAd.rating

    fun getNativeAdIconUrl(nativeAd: NativeAdData): String? = nativeAd.iconUrl

    fun getNativeAdImageUrl(nativeAd: NativeAdData): String? = nativeAd.imageUrl

    /**
     * Only the layout is kept, and the image, icon and call-to-action views are ignored, unlike
     * AATKit, which registers them for the ad's clicks and impressions.
     */
    fun attachNativeAdToLayout(nativeAd: NativeAdData, layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        nativeAd.attachedLayout = layout
    }

    fun detachNativeAdFromLayout(nativeAd: NativeAdData) {
        nativeAd.attachedLayout = null
    }
}
