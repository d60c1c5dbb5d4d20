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
import org.junit.Assert.assertNull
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
            if (layout != null) this@BannerPlacementTest.layout = layout
            results.add("$tag " + (error?.message ?: "layout"))
        }
    }

    private fun request(vararg sizes: BannerSize) = BannerRequest(null).apply { bannerSizes = sizes.toSet() }

    @Test
    fun requestCompletesWithLayoutHoldingTheAd() {
        initAATKit()
        val placement = AATKit.createBannerPlacement("banner", BannerConfiguration())!!
        val request = request(BannerSize.Banner320x53, BannerSize.Banner320x50)
        placement.requestAd(request, listener("a"))
        idleMain()
        assertEquals(listOf("a layout"), results)
        val ad = layout!!.getChildAt(0) as TextView
        assertEquals("Anzeige", ad.text)
        // a 320x53 ad is shown at 320x50 when the request accepts that size
        assertEquals(320 to 50, ad.layoutParams.width to ad.layoutParams.height)
        assertEquals(1, (placement as BannerPlacementImplementation).stats.adSpaces)

        placement.requestAd(request, listener("again"))
        idleMain()
        assertEquals(listOf("a layout"), results)
        assertFalse(placement.reload(true))
        // a destroyed layout is no longer tracked
        assertEquals(1, placement.loadedBannersWeakList.elements.size)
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

        AATKit.onActivityPause(activity)
        val paused = request(BannerSize.Banner300x250)
        placement.requestAd(paused, listener("paused"))
        assertEquals(listOf("paused Activity is paused!"), results)
        AATKit.onActivityResume(activity)
        placement.requestAd(paused, listener("reused"))
        idleMain()
        assertEquals(1, results.size)

        // one worker: the second request waits for the first, the third is cancelled while queued
        val cancelled = request(BannerSize.Banner300x250)
        placement.requestAd(request(BannerSize.Banner300x250), listener("first"))
        placement.requestAd(request(BannerSize.Banner468x60), listener("second"))
        placement.requestAd(cancelled, listener("third"))
        placement.cancel(cancelled)
        idleMain()
        assertEquals(listOf("third Request has been cancelled", "first layout", "second layout"), results.drop(1))
        assertEquals(468, layout!!.getChildAt(0).layoutParams.width)

        // cancelling a loading request frees its worker; its ad never arrives
        val loading = request(BannerSize.Banner300x250)
        placement.requestAd(loading, listener("loading"))
        placement.cancel(loading)
        idleMain()
        assertEquals("loading Request has been cancelled", results.last())
        assertEquals(5, results.size)

        // manual counting: requests count nothing, countAdSpace does
        assertEquals(0, placement.stats.adSpaces)
        placement.countAdSpace()
        assertEquals(1, placement.stats.adSpaces)
    }

    @Test
    fun requestWithoutConfigFailsAfterTenSeconds() {
        val activity = initAATKit()
        val placement = BannerPlacementImplementation("noconfig", RuntimeEnvironment.getApplication(), null)
        placement.onResume(activity)
        placement.requestAd(request(BannerSize.Banner320x53), listener("late"))
        // automatic counting: the request counted, a manual call does not
        placement.countAdSpace()
        assertEquals(1, placement.stats.adSpaces)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_990))
        assertNull(layout)
        assertEquals(0, results.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertEquals(listOf("late Config for placement: noconfig (reporting name:noconfig) is empty"), results)

        // configs that arrive in time serve the waiting request
        placement.requestAd(request(BannerSize.Banner320x53), listener("waiting"))
        placement.applyConfigs(listOf(AdConfig(AdNetwork.EMPTY, "", BannerSize.Banner320x53)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("waiting layout", results.last())
    }
}
