/*
 * Tests how BannerPlacementImplementation completes requests. Every completion is logged in
 * results as the tag plus either "layout" or the error message, and the last delivered layout is
 * kept so the ad view can be inspected. The cases are a repeated request, a paused activity, a
 * single worker with queued and cancelled requests, manual and automatic ad-space counting, and a
 * placement without config that times out after ten seconds.
 */
package com.taltator.addapptr.internal

import android.app.Application
import android.os.Looper
import android.widget.TextView
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AdConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BannerPlacementTest {
    private val results = mutableListOf<String>()
    private var layout: BannerPlacementLayout? = null

    private fun listener(tag: String) = object : BannerRequestCompletionListener {
        override fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?) {
            // A failure leaves the previously stored layout in place, because only a non-null
            // layout replaces it.
            layout?.let { this@BannerPlacementTest.layout = it }
            results.add("$tag " + (error?.message ?: "layout"))
        }
    }

    /**
     * The sizes go into a set, so the order given here does not matter.
     */
    private fun request(vararg sizes: BannerSize) = BannerRequest(null).apply { bannerSizes = sizes.toSet() }

    @Test
    fun requestCompletesWithLayoutHoldingTheAd() {
        initAATKit()
        val placement = AATKit.createBannerPlacement("banner", BannerConfiguration()) as BannerPlacementImplementation
        val request = request(BannerSize.Banner320x53, BannerSize.Banner320x50)
        placement.requestAd(request, listener("a"))
        // Sending the same request object again while it is pending produces no second completion,
        // so results hold only "a layout".
        placement.requestAd(request, listener("again"))
        idleMain()
        assertEquals(listOf("a layout"), results)
        val ad = layout!!.getChildAt(0) as TextView
        // a 320x53 ad is shown at 320x50 when the request accepts that size
        assertEquals(listOf("Anzeige", 320, 50), listOf(ad.text, ad.layoutParams.width, ad.layoutParams.height))
        // One ad space for two requestAd calls: the repeated request adds no count.
        assertEquals(1, placement.stats.adSpaces)
        assertFalse(placement.reload(true))
        // Destroying the layout also clears it from the placement's weak list of loaded banners.
        layout!!.destroy()
        assertEquals(0, placement.loadedBannersWeakList.elements.size)
    }

    @Test
    fun pausedCancelledQueuedAndCountedRequests() {
        val activity = initAATKit()
        val placement = AATKit.createBannerPlacement("workers", BannerConfiguration().apply {
            numberOfWorkers = 1
            isManualAdSpaceCounting = true
        }) as BannerPlacementImplementation
        // A request made while the activity is paused fails at once with "Activity is paused!".
        AATKit.onActivityPause(activity)
        val paused = request(BannerSize.Banner300x250)
        placement.requestAd(paused, listener("paused"))
        AATKit.onActivityResume(activity)
        // The request that failed is sent again after resume, yet no "reused" entry is expected in
        // results.
        placement.requestAd(paused, listener("reused"))

        // one worker: the second request waits for the first; the third is cancelled while queued
        val queued = request(BannerSize.Banner300x250)
        // With one worker, the 300x250 request loads first and the 468x60 request waits for it.
        placement.requestAd(request(BannerSize.Banner300x250), listener("first"))
        placement.requestAd(request(BannerSize.Banner468x60), listener("second"))
        placement.requestAd(queued, listener("third"))
        // The queued request's cancellation is reported before any load finishes, which is why
        // "third" comes ahead of "first" in results.
        placement.cancel(queued)
        idleMain()
        // The stored layout is the one from the last served request, the 468x60 ad.
        assertEquals(468, layout!!.getChildAt(0).layoutParams.width)
        // a request cancelled while loading frees the worker and gets no ad
        val loading = request(BannerSize.Banner300x250)
        placement.requestAd(loading, listener("loading"))
        // Cancelled after loading started: it completes with the cancel error and never gets a
        // layout.
        placement.cancel(loading)
        idleMain()
        assertEquals(listOf("paused Activity is paused!", "third Request has been cancelled", "first layout", "second layout",
            "loading Request has been cancelled"), results)

        // manual counting: requests count nothing, countAdSpace does
        assertEquals(0, placement.stats.adSpaces)
        // With manual counting only countAdSpace adds to the count, and requests add nothing.
        placement.countAdSpace()
        assertEquals(1, placement.stats.adSpaces)
    }

    @Test
    fun requestWithoutConfigFailsAfterTenSeconds() {
        val activity = initAATKit()
        // Created directly with a null config instead of through AATKit, so it has to be resumed
        // by hand.
        val placement = BannerPlacementImplementation("noconfig", RuntimeEnvironment.getApplication(), null)
        placement.onResume(activity)
        placement.requestAd(request(BannerSize.Banner320x53), listener("late"))
        // automatic counting: the request counted, a manual call does not
        placement.countAdSpace()
        assertEquals(1, placement.stats.adSpaces)
        // At 9,990 ms nothing is reported; the next 10 ms reach the 10-second limit and the error
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_990))
        assertEquals(0, results.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertEquals(listOf("late Config for placement: noconfig (reporting name:noconfig) is empty"), results)

        // configs that arrive in time serve the waiting request
        placement.requestAd(request(BannerSize.Banner320x53), listener("waiting"))
        // Configs applied within the wait serve the pending request instead of letting it time
        // out.
        placement.applyConfigs(listOf(AdConfig(AdNetwork.EMPTY, "", BannerSize.Banner320x53)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("waiting layout", results.last())
    }
}
