/*
 * Tests frequency caps on fullscreen placements driven through AATKit. Each placement gets a
 * PlacementConfig with a session, hourly, daily or minimum-gap limit and is loaded and shown until
 * the cap takes effect. The assertions check which cap is reached, the time till reload, ad-space
 * counting under the cap, and show timestamps stored in shared preferences under
 * "aatkit_placement_" plus the name. An app-open placement is checked as well.
 */
package com.taltator.addapptr.internal

import android.app.Application
import android.os.SystemClock
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdType
import com.taltator.addapptr.PlacementSize
import com.taltator.addapptr.internal.ImpressionCappingPlacement.FrequencyCapType
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.json.JSONArray

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CappingPlacementTest {
    /**
     * One delegate per test instance; its event list is compared in order.
     */
    private val delegate = RecordingDelegate()

    private fun fullscreen(name: String, caps: PlacementConfig): FullscreenPlacement {
        val id = AATKit.createPlacement(name, PlacementSize.Fullscreen)
        // The cap config is applied after creation through the id lookup in AATKit.placements.
        return (AATKit.placements[id] as FullscreenPlacement).also { it.applyPlacementConfig(caps) }
    }

    /**
     * The first idle delivers haveAd from the reload; the second delivers pause and resume from
     * the show. The result is whether showPlacement accepted the show.
     */
    private fun loadAndShow(placement: FullscreenPlacement): Boolean {
        AATKit.reloadPlacement(placement.id)
        idleMain()
        val shown = AATKit.showPlacement(placement.id)
        idleMain()
        return shown
    }

    @Test
    fun sessionCapStopsShowsAndAdSpaces() {
        initAATKit(delegate)
        val placement = fullscreen("session", PlacementConfig(maxImpressionsPerSession = 2))
        assertTrue(loadAndShow(placement))
        assertTrue(loadAndShow(placement))
        val id = placement.id
        // Each accepted show yields haveAd, pause and resume in that order.
        assertEquals(listOf("haveAd $id", "pause $id", "resume $id", "haveAd $id", "pause $id", "resume $id"), delegate.events)
        // With two impressions already shown, the third show is refused.
        assertFalse(loadAndShow(placement))
        assertEquals(FrequencyCapType.SESSION, placement.typeOfImpressionCapReached)
        // The session cap has no time-based wait, so the time till reload is 0.
        assertEquals(0L, placement.calculateTimeTillReloadAfterFrequencyCap(FrequencyCapType.SESSION))

        assertTrue(placement.reportAdSpace())
        assertTrue(placement.reportAdSpace())
        // Ad spaces are counted twice and then refused, leaving stats at 2.
        assertFalse(placement.reportAdSpace())
        assertEquals(2, placement.stats.adSpaces)
    }

    @Test
    fun hourlyDailyAndGapCapsWithTimeTillReload() {
        val activity = initAATKit(delegate)
        val hourly = fullscreen("hourly", PlacementConfig(maxImpressionsPerHour = 1))
        assertTrue(loadAndShow(hourly))
        assertEquals(FrequencyCapType.HOURLY, hourly.typeOfImpressionCapReached)
        // About one hour remains after one show: 3,600,000 ms minus the elapsed time, with 500 ms
        // of slack above.
        assertTrue(hourly.calculateTimeTillReloadAfterFrequencyCap(FrequencyCapType.HOURLY) in 3_599_000L..3_600_500L)

        val gap = fullscreen("gap", PlacementConfig(minTimeBetweenImpressions = 30))
        assertTrue(loadAndShow(gap))
        assertFalse(loadAndShow(gap))
        assertEquals(FrequencyCapType.TIME_BETWEEN_IMPRESSIONS, gap.typeOfImpressionCapReached)
        // The 30 s gap gives 30,000 ms minus the elapsed time, with a 1 s margin below.
        assertTrue(gap.calculateTimeTillReloadAfterFrequencyCap(FrequencyCapType.TIME_BETWEEN_IMPRESSIONS) in 29_000L..30_500L)

        // DateUtils.isToday reads the framework clock, which Robolectric fakes: set it to now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val daily = fullscreen("daily", PlacementConfig(maxImpressionsPerDay = 1))
        assertTrue(loadAndShow(daily))
        assertEquals(FrequencyCapType.DAILY, daily.typeOfImpressionCapReached)
        // Only bounds are checked: from 500 ms up to a day plus 500 ms.
        assertTrue(daily.calculateTimeTillReloadAfterFrequencyCap(FrequencyCapType.DAILY) in 500L..86_400_500L)

        // timestamps are saved on pause and read by a new placement of the same name
        AATKit.onActivityPause(activity)
        // The recreated placement is capped right after creation, before any show of its own.
        assertEquals(FrequencyCapType.HOURLY, fullscreen("hourly", PlacementConfig(maxImpressionsPerHour = 1)).typeOfImpressionCapReached)
    }

    @Test
    fun savedTimestampsOlderThanADayAreDropped() {
        initAATKit(delegate)
        val now = System.currentTimeMillis()
        // One timestamp is 25 hours old and one 23 hours old, stored as JSON arrays under the
        // placement key.
        SharedPreferencesHelper.write("aatkit_placement_old", JSONArray(listOf(now - 25 * 3_600_000L)).toString())
        SharedPreferencesHelper.write("aatkit_placement_young", JSONArray(listOf(now - 23 * 3_600_000L)).toString())
        // A two-day gap (172,800 s) would cap both placements if both timestamps were kept. Only
        // the 25-hour-old one is dropped, so "old" is uncapped and "young" stays capped.
        val longGap = PlacementConfig(minTimeBetweenImpressions = 2 * 86_400)
        assertEquals(FrequencyCapType.NONE, fullscreen("old", longGap).typeOfImpressionCapReached)
        assertEquals(FrequencyCapType.TIME_BETWEEN_IMPRESSIONS, fullscreen("young", longGap).typeOfImpressionCapReached)
    }

    @Test
    fun appOpenPlacementSaysSo() {
        initAATKit(delegate)
        val id = AATKit.createAppOpenAdPlacement("AppStart")
        val placement = AATKit.placements[id] as FullscreenPlacement
        assertTrue(placement.isAppOpenPlacement())
        // App-open placements report their name with an "AppOpen:" prefix, yet their ad type is
        // plain FULLSCREEN.
        assertEquals("AppOpen:AppStart", placement.reportingName)
        assertEquals(AdType.FULLSCREEN, placement.getAdType())
        assertTrue(loadAndShow(placement))
        // It loads and shows like any fullscreen placement, producing the same three events.
        assertEquals(listOf("haveAd $id", "pause $id", "resume $id"), delegate.events)
    }
}
