/*
 * Robolectric tests of the app's ads. They check that the news and table banner frames fill only
 * while their screen is resumed and stay empty after a lifetime no-ads purchase. They also check
 * that the interstitial is stored as shown on a later resume and not again soon after.
 * AppUtils.shouldShowAd must depend on the age of the last impression, an active network and the
 * subscription flag. The backend is started once for the class, and the providers are started
 * before each test.
 */
package de.sytevia.tifosi

import android.net.ConnectivityManager
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.sytevia.tifosi.fragment.TableFragment
import de.sytevia.tifosi.testing.Backend
import de.sytevia.tifosi.testing.Phone
import de.sytevia.tifosi.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's ads through AATKitWrapper and MainActivity, and the rule for the interstitial. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() = Backend.start()
    }

    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TifosiApp

    @Before
    fun providers() = Phone.startProviders()

    /**
     * Switches to the results section, waits for the pager and moves it to page 1. It then waits
     * until a TableFragment among the container section's child fragments is resumed and returns
     * that fragment's banner frame.
     */
    private fun tableBanner(activity: MainActivity): FrameLayout {
        Phone.drainCalls()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_results
        Phone.idleUntil { activity.findViewById<ViewPager2>(R.id.pager) != null }
        activity.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        // Set inside the predicate by also(), so the fragment that made the check pass is the one
        // whose banner is returned.
        lateinit var table: TableFragment
        Phone.idleUntil {
            activity.supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.fragments
                .filterIsInstance<TableFragment>().firstOrNull()?.takeIf { it.isResumed }?.also { table = it } != null
        }
        return table.requireView().findViewById(R.id.banner)
    }

    @Test
    fun framesAndBannersFollowTheScreensAndThePurchase() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The adController hands out this frame, and the test keeps using the same object across
        // both activities. Its child count therefore shows what each activity put into it.
        val newsFrame = app.adController!!.getBanner(AppConfig.squareFeedNews) as FrameLayout
        // the press tab is resumed: its frame holds the placement view with the loaded ad
        assertTrue(Phone.idleUntil { newsFrame.childCount == 1 && (newsFrame.getChildAt(0) as ViewGroup).childCount == 1 })
        val banner = tableBanner(controller.get())
        // Leaving the press tab for the table pauses the news page, and pausing takes the
        // placement out of its frame.
        assertEquals("news frame emptied on pause", 0, newsFrame.childCount)
        assertTrue(Phone.idleUntil { banner.childCount == 1 })
        controller.pause().stop().destroy()

        // Set before the second activity is built, so that activity is created with ads off from
        // the start.
        Prefs(app).purchasedLifetimeNoAds = true
        val noAds = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The condition never holds, so the looper runs as long as idleUntil lets it, giving any
        // pending ad load its chance before the frames are checked.
        Phone.idleUntil { false }
        assertEquals(0, newsFrame.childCount)
        assertEquals(0, tableBanner(noAds.get()).childCount)
    }

    @Test
    fun interstitialShowsWhenDueAndNotAgainWithinThreeHours() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Phone.idleUntil { false }
        // Zero means no impression is stored yet, so the first setup showed no interstitial.
        assertEquals(0L, Prefs(app).lastAdImpression)
        controller.pause().resume()
        val shown = Prefs(app).lastAdImpression
        assertTrue("shown on a later resume, its time stored", shown > 0)
        Phone.idleUntil { false }
        controller.pause().resume()
        assertEquals(shown, Prefs(app).lastAdImpression)
    }

    @Test
    fun adIsDueOnlyWithAdsOnOldImpressionAndNetwork() {
        // One hour in milliseconds (60 × 60 × 1000). Two hours ago is not due and four hours ago
        // is due, so the limit lies in between.
        val hour = 3_600_000L
        assertTrue(AppUtils.shouldShowAd(app))
        Prefs(app).lastAdImpression = System.currentTimeMillis() - 2 * hour
        assertFalse(AppUtils.shouldShowAd(app))
        Prefs(app).lastAdImpression = System.currentTimeMillis() - 4 * hour
        assertTrue(AppUtils.shouldShowAd(app))
        // The Robolectric shadow lets the test remove the active network. The old NetworkInfo is
        // kept so it can be put back before the subscription check, making the last false come
        // from the subscription alone.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        assertFalse(AppUtils.shouldShowAd(app))
        connectivity.setActiveNetworkInfo(network)
        Prefs(app).activeSubscriptionNoAds = true
        assertFalse(AppUtils.shouldShowAd(app))
    }
}
