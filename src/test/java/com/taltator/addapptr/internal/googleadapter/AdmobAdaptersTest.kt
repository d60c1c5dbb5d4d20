/*
 * Plays the Google Mobile Ads SDK against the banner, interstitial, native and rewarded mediation
 * adapters and records every listener callback in `events`. Each adapter loads through an AATKit
 * placement it creates, so tests reach that placement as `AATKit.placements.last()`.
 * AATKitAdmobAdapter keeps static state: listeners per placement id, whether it is the kit's
 * delegate, and its lifecycle hooks. `resetAdapter` clears that state before each test. Events are
 * compared as whole lists, so each callback must arrive exactly once and in the expected order.
 */
package com.taltator.addapptr.internal.googleadapter

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.sun.net.httpserver.HttpServer
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.PlacementSize
import com.taltator.addapptr.ad.NativeAdData
import com.taltator.addapptr.internal.Placement
import com.taltator.addapptr.internal.RecordingDelegate
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.idleMain
import com.taltator.addapptr.internal.initAATKit
import de.sytevia.tifosi.testing.Phone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

/** The test plays the Google Mobile Ads SDK: it loads the adapters and records what they report. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdmobAdaptersTest {
    /**
     * Compared as complete lists, so an extra or repeated callback fails the test.
     */
    private val events = mutableListOf<String>()
    /**
     * An empty request object; the adapters are expected to need nothing from it.
     */
    private val request = object : NativeMediationAdRequest {}
    /**
     * setup() takes the activity through create, start and resume, so adapters see a resumed
     * activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup()

    @Before
    fun resetAdapter() {
        // Placements live in the static AATKit list across tests; dropping their listeners first
        // keeps earlier tests' ads from reporting into this test's `events`.
        AATKit.placements.forEach { AATKitAdmobAdapter.removeAATKitListener(it.id) }
        AATKitAdmobAdapter.destroy()
    }

    private fun bannerListener() = object : CustomEventBannerListener {
        // Records the width the adapter gave the layout's first child, so the assertion checks the
        // laid-out size.
        override fun onAdLoaded(view: View) { events.add("loaded ${(view as BannerPlacementLayout).getChildAt(0).layoutParams.width}") }
        override fun onAdFailedToLoad(adError: AdError) { events.add(adError.message) }
        override fun onAdClicked() { events.add("clicked") }
        override fun onAdLeftApplication() { events.add("left") }
        override fun onAdClosed() { events.add("closed") }
    }

    @Test
    fun bannerLoadsLayoutOfTheGivenSizeOrReportsTheFailure() {
        val banner = AddapptrEventBanner()
        // "Top" is a plain placement name rather than JSON.
        banner.requestBannerAd(activity.get(), bannerListener(), "Top", AdSize.LEADERBOARD, request, null)
        // Runs the main looper so the load result is delivered.
        idleMain()
        assertEquals(listOf("loaded 768"), events)
        // a second banner comes and goes: the SDK's click and close of the first still reach its listener
        val first = AATKit.placements.last().id
        // Destroying the second banner must not remove the first banner's listener.
        AddapptrEventBanner().apply { requestBannerAd(activity.get(), bannerListener(), "Other", AdSize.BANNER, request, null) }.onDestroy()
        // Pause-for-ad maps to the listener's click and leave-application, and resume-after-ad
        // maps to close.
        AATKitAdmobAdapter.aatkitPauseForAd(first)
        AATKitAdmobAdapter.aatkitResumeAfterAd(first)
        assertEquals(listOf("loaded 768", "clicked", "left", "closed"), events)
        // the SDK pauses the banner: AATKit pauses, so the next request fails at once
        banner.onPause()
        // A null parameter falls back to a default placement name.
        AddapptrEventBanner().requestBannerAd(activity.get(), bannerListener(), null, AdSize(320, 50), request, null)
        assertEquals("AATKit couldn't load ad. Error message: Activity is paused!", events.last())
    }

    @Test
    fun interstitialLoadsAndShows() {
        val interstitial = AddapptrEventInterstitial()
        interstitial.requestInterstitialAd(activity.get(), object : CustomEventInterstitialListener {
            override fun onAdLoaded() { events.add("loaded") }
            override fun onAdFailedToLoad(adError: AdError) { events.add(adError.message) }
            override fun onAdOpened() { events.add("opened") }
            override fun onAdLeftApplication() { events.add("left") }
            override fun onAdClosed() { events.add("closed") }
        }, """{"placementName":"Inter"}""", request, null)
        idleMain()
        assertEquals(listOf("loaded"), events)
        interstitial.showInterstitial()
        idleMain()
        // Showing yields open, leave-application and close in that order.
        assertEquals(listOf("loaded", "opened", "left", "closed"), events)
    }

    @Test
    fun nativeAdIsMappedWithItsAssetsAndTracked() {
        var mapper: UnifiedNativeAdMapper? = null
        AddapptrEventNativeAd().requestNativeAd(activity.get(), object : CustomEventNativeListener {
            override fun onAdLoaded(adMapper: UnifiedNativeAdMapper) { mapper = adMapper }
            override fun onAdFailedToLoad(adError: AdError) { events.add(adError.message) }
        }, "", request, null)
        idleMain()
        // the placeholder native ad has a title only: the other assets get their defaults
        with(mapper!!) {
            // Missing text assets come back as empty strings and the rating as 0.0, not null.
            assertEquals(listOf("Anzeige", "", "", "", 0.0), listOf(headline, body, callToAction, advertiser, starRating))
            assertNull(icon)
            assertNull(images)
        }
        val placement = AATKit.placements.last()
        val data = AATKit.getNativeAd(placement.id)!!
        val container = FrameLayout(activity.get())
        // A bare View with no asset views is not tracked, so no ad space is counted.
        mapper!!.trackViews(View(activity.get()), emptyMap(), emptyMap())
        assertEquals(0, placement.stats.adSpaces)
        // A container plus an asset view counts one ad space and attaches the native ad to the
        // container.
        mapper!!.trackViews(container, mapOf("3002" to View(activity.get())), emptyMap())
        assertEquals(1, placement.stats.adSpaces)
        assertSame(container, data.attachedLayout)
        // Untracking detaches the native ad from its layout.
        mapper!!.untrackView(container)
        assertNull(data.attachedLayout)

        // a native ad with every asset; its pictures are fetched from their URL
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A 4x4 PNG, served for every path so both the icon and the image decode.
            val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            createContext("/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
            start()
        }
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            // Built directly from NativeAdData with the placement id and resources, so no load is
            // needed.
            val full = AddapptrNativeAdMapper(placement.id, NativeAdData("Title", "Body", "Go", "Club", "$base/icon.png", "$base/image.png", NativeAdData.Rating(4.5)), activity.get().resources)
            assertEquals(listOf("Title", "Body", "Go", "Club", 4.5), listOf(full.headline, full.body, full.callToAction, full.advertiser, full.starRating))
            assertEquals(Uri.parse("$base/icon.png"), full.icon.uri)
            assertEquals(listOf(Uri.parse("$base/image.png")), full.images.map { it.uri })
            // asked before its picture has arrived, an image has none yet
            assertNull(full.icon.drawable)
            // The pictures are fetched asynchronously; this waits until both drawables exist.
            Phone.idleUntil { full.icon.drawable != null && full.images[0].drawable != null }
            assertTrue(full.images[0].drawable is BitmapDrawable)
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0)
        }
    }

    /**
     * The placement name reaches the adapter through the server parameter under
     * AddapptrEventRewarded.PARAMETER.
     */
    private fun rewardedConfiguration(parameter: String) =
        MediationRewardedAdConfiguration(activity.get(), Bundle().apply { putString(AddapptrEventRewarded.PARAMETER, parameter) })

    /**
     * Shared by each rewarded load; onSuccess hands back a callback that records every show event
     * into `events`.
     */
    private val loadCallback = object : MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> {
        override fun onSuccess(mediationAd: MediationRewardedAd): MediationRewardedAdCallback {
            events.add("success")
            return object : MediationRewardedAdCallback {
                override fun onAdOpened() { events.add("opened") }
                override fun onAdFailedToShow(adError: AdError) { events.add(adError.message) }
                override fun onVideoStart() { events.add("start") }
                override fun onUserEarnedReward(rewardItem: RewardItem) { events.add("reward ${rewardItem.type} ${rewardItem.amount}") }
                override fun onVideoComplete() { events.add("complete") }
                override fun onAdClosed() { events.add("closed") }
            }
        }

        override fun onFailure(adError: AdError) { events.add(adError.message) }
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        val rewarded = AddapptrEventRewarded()
        rewarded.loadRewardedAd(rewardedConfiguration("Reward"), loadCallback)
        // the ad source of this placement grants 5 coins
        AATKit.placements.last().applyConfigs(listOf(AdConfig(AdNetwork.EMPTY, "", null, AATKitReward("Coins", 5))))
        idleMain()
        assertEquals(listOf("success"), events)
        rewarded.showAd(activity.get())
        idleMain()
        // Showing gives open, video start, reward, video complete and close in that order.
        assertEquals(listOf("success", "opened", "start", "reward Coins 5", "complete", "closed"), events)
        // nothing is loaded any more
        rewarded.showAd(activity.get())
        // The shown ad was used up, so a second show fails.
        assertEquals("AATKit couldn't show ad", events.last())
        // an ad source that names no reward still grants the default one
        rewarded.loadRewardedAd(rewardedConfiguration("Again"), loadCallback)
        idleMain()
        rewarded.showAd(activity.get())
        idleMain()
        // The reward is third from the end, followed by "complete" and "closed", so this reads
        // "reward  0".
        assertEquals("reward  0", events[events.size - 3])
    }

    @Test
    fun configJsonAndPlacementNames() {
        // An empty string, JSON without a placementName and a non-string placementName all fall
        // back to "Admob" plus the size name; a plain string is used as is.
        val names = listOf("", "MyBanner", """{"placementName":"Top","testId":5}""", """{"testId":5}""", """{"placementName":3}""")
            .map { AATKitAdmobAdapter.getPlacementName(AATKitAdmobAdapter.createConfigJson(it), PlacementSize.Fullscreen) }
        assertEquals(listOf("AdmobFullscreen", "MyBanner", "Top", "AdmobFullscreen", "AdmobFullscreen"), names)
        // Other JSON fields survive parsing into the config object.
        assertEquals(5, AATKitAdmobAdapter.createConfigJson("""{"testId":5}""").getInt("testId"))
    }

    @Test
    fun initializesOnlyWithAnActivityAndPassesPauseAndResumeOnce() {
        val other = RecordingDelegate()
        initAATKit(other)
        // Given an Application rather than an Activity, initialisation leaves the existing
        // delegate in place.
        AATKitAdmobAdapter.initializeIfNeeded(JSONObject(), RuntimeEnvironment.getApplication())
        assertSame(other, AATKit.delegate)
        // the rewarded adapter's lifecycle callbacks pass the activity's pause and resume on
        AddapptrEventRewarded().loadRewardedAd(rewardedConfiguration("Reward"), loadCallback)
        assertSame(AATKitAdmobAdapter, AATKit.delegate)

        val calls = mutableListOf<String>()
        // Counts the pause and resume calls the kit passes to placements.
        AATKit.placements.add(object : Placement("count", PlacementSize.Native, true, false) {
            override fun onResume(activity: Activity) { super.onResume(activity); calls.add("resume") }
            override fun onPause() { super.onPause(); calls.add("pause") }
        })
        // Each step adds "|" after its calls, so "| pause | | resume | | pause | |" reads: an
        // Application is ignored, the activity's pause passes once, the adapter's own pause and
        // resume repeat nothing, destroy's pause passes, and after destroy nothing passes.
        listOf(
            { AATKitAdmobAdapter.pause(RuntimeEnvironment.getApplication()) },
            { activity.pause() },
            { AATKitAdmobAdapter.pause(activity.get()) },
            { activity.resume() },
            { AATKitAdmobAdapter.resume(activity.get()) },
            // destroyed: the adapter is reset and no longer passes anything on
            { activity.pause().stop().destroy() },
            { AATKitAdmobAdapter.resume(Robolectric.buildActivity(Activity::class.java).setup().get()) }
        ).forEach { it(); calls.add("|") }
        assertEquals("| pause | | resume | | pause | |", calls.joinToString(" "))
    }

    @Test
    fun versionInfos() {
        val rewarded = AddapptrEventRewarded()
        // The adapter reports its own version as 1.0.0.
        with(rewarded.getVersionInfo()) { assertEquals(listOf(1, 0, 0), listOf(majorVersion, minorVersion, microVersion)) }
        // The SDK version is the kit's version string split into its three parts.
        with(rewarded.getSDKVersionInfo()) { assertEquals(AATKit.getVersion(), "$majorVersion.$minorVersion.$microVersion") }
    }
}
