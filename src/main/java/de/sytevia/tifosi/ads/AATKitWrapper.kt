/*
 * Keeps one FrameLayout for each of seven square-feed ad placements for the life of the wrapper,
 * so list rows can hold a lasting container while the ad view itself moves in and out. getBanner
 * hands out a frame, which stays empty until onResume puts the placement view into it; onPause
 * takes the view out again, so the next onResume can add it back. As the AATKit delegate, it acts
 * only when an ad pauses the app for the interstitial placement, saving the time in Prefs. The
 * companion functions add and remove a placement view for containers that the caller owns instead.
 */
package de.sytevia.tifosi.ads

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.ad.VASTAdData

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.Prefs
import de.sytevia.tifosi.util.AppUtils

class AATKitWrapper(private val context: Context) : AATKit.Delegate {

    companion object {
        /**
         * Adds the placement view of [placementId] to [container]
         */
        fun addPlacementView(placementId: Int, container: FrameLayout) {
            // With ads disabled the container is left unchanged, so callers need not check the
            // setting themselves.
            if (!AppUtils.adsEnabled(container.context))  return
            val placementView = AATKit.getPlacementView(placementId)
            // The ad keeps its own size and sits at the bottom centre of the container.
            val params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
            container.addView(placementView, params)
        }

        /**
         * This removes every child of the container, not only an ad view, so the container should
         * hold nothing else.
         */
        fun removePlacementView(container: FrameLayout) {
            container.removeAllViews()
        }
    }

    /**
     * Each frame is made once and reused; callers keep the frame in their layout, while only its
     * child, the placement view, changes across resume and pause.
     */
    private var newsBannerFrame: FrameLayout = FrameLayout(context)
    private var instaBannerFrame: FrameLayout = FrameLayout(context)
    private var twitterBannerFrame: FrameLayout = FrameLayout(context)
    private var youtubeBannerFrame: FrameLayout = FrameLayout(context)
    private var facebookBannerFrame: FrameLayout = FrameLayout(context)
    private var leagueNewsBannerFrame: FrameLayout = FrameLayout(context)
    private var highlightBannerFrame: FrameLayout = FrameLayout(context)
    /**
     * One shared params object: full width, content height and centred. It is set on every frame
     * in getBanner and used again when onResume adds placement views.
     */
    private val layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.CENTER
    }

    override fun aatkitHaveAd(placementId: Int) {}

    override fun aatkitNoAd(placementId: Int) {}

    override fun aatkitObtainedAdRules(fromTheServer: Boolean) {}

    override fun aatkitShowingEmpty(placementId: Int) {}

    override fun aatkitUnknownBundleId() {}

    override fun aatkitPauseForAd(placementId: Int) {
        // Only the interstitial placement saves this time to Prefs as the last ad impression;
        // pauses for other placements are not recorded.
        if (placementId == AppConfig.interstitial)
            Prefs(context).lastAdImpression = System.currentTimeMillis()
    }

    override fun aatkitResumeAfterAd(placementId: Int) {}

    override fun aatkitUserEarnedIncentive(placementId: Int, aatKitReward: AATKitReward?) {}

    override fun aatkitHaveAdForPlacementWithBannerView(placementId: Int, bannerView: BannerPlacementLayout) {}

    override fun aatkitHaveVASTAd(placementId: Int, data: VASTAdData) {}

    /**
     * Each call sets the shared layout params on the frame it returns. The seven square-feed ids
     * map to their lasting frames.
     */
    fun getBanner(placementId: Int): View {
        when (placementId) {
            AppConfig.squareFeedNews -> {
                newsBannerFrame.layoutParams = layoutParams
                return newsBannerFrame
            }
            AppConfig.squareFeedInsta -> {
                instaBannerFrame.layoutParams = layoutParams
                return instaBannerFrame
            }
            AppConfig.squareFeedTwitter -> {
                twitterBannerFrame.layoutParams = layoutParams
                return twitterBannerFrame
            }
            AppConfig.squareFeedYoutube -> {
                youtubeBannerFrame.layoutParams = layoutParams
                return youtubeBannerFrame
            }
            AppConfig.squareFeedFacebook -> {
                facebookBannerFrame.layoutParams = layoutParams
                return facebookBannerFrame
            }
            AppConfig.squareFeedLeagueNews -> {
                leagueNewsBannerFrame.layoutParams = layoutParams
                return leagueNewsBannerFrame
            }
            AppConfig.squareFeedHighlights -> {
                highlightBannerFrame.layoutParams = layoutParams
                return highlightBannerFrame
            }
        }
        // Any other id gets a new empty frame that nothing keeps, so onResume and onPause never
        // fill or clear it.
        return FrameLayout(context)
    }

    /**
     * Call this for a placement in the onResume method of fragments
     */
    fun onResume(placementId: Int) {
        // With ads disabled nothing is reloaded or added, so the frames stay empty.
        if (AppUtils.adsEnabled(context)) {
            AATKit.reloadPlacement(placementId)
            // When AATKit returns no view for the placement, no frame is changed.
            val placementView = AATKit.getPlacementView(placementId) ?: return

            // An id outside the seven square-feed ones is reloaded but its view is put into no
            // frame.
            when (placementId) {
                AppConfig.squareFeedNews -> newsBannerFrame.addView(placementView, layoutParams)
                AppConfig.squareFeedInsta -> instaBannerFrame.addView(placementView, layoutParams)
                AppConfig.squareFeedTwitter -> twitterBannerFrame.addView(placementView, layoutParams)
                AppConfig.squareFeedYoutube -> youtubeBannerFrame.addView(placementView, layoutParams)
                AppConfig.squareFeedFacebook -> facebookBannerFrame.addView(placementView, layoutParams)
                AppConfig.squareFeedLeagueNews -> leagueNewsBannerFrame.addView(placementView, layoutParams)
                AppConfig.squareFeedHighlights -> highlightBannerFrame.addView(placementView, layoutParams)
            }
        }

    }

    /**
     * Call this for a placement in the onPause method of fragments
     */
    fun onPause(placementId: Int) {
        // Clearing the frame takes the placement view out, so the next onResume can add it again;
        // other ids do nothing. Ads being disabled is not checked here, since clearing an empty
        // frame changes nothing.
        when (placementId) {
            AppConfig.squareFeedNews -> newsBannerFrame.removeAllViews()
            AppConfig.squareFeedInsta -> instaBannerFrame.removeAllViews()
            AppConfig.squareFeedTwitter -> twitterBannerFrame.removeAllViews()
            AppConfig.squareFeedYoutube -> youtubeBannerFrame.removeAllViews()
            AppConfig.squareFeedFacebook -> facebookBannerFrame.removeAllViews()
            AppConfig.squareFeedLeagueNews -> leagueNewsBannerFrame.removeAllViews()
            AppConfig.squareFeedHighlights -> highlightBannerFrame.removeAllViews()
        }
    }
}
