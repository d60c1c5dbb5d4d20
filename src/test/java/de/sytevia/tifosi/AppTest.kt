/*
 * Robolectric tests of start-up and navigation. On start the application must make its ad
 * controller the AATKit delegate, set the ad placement ids, create the "TIFOSI.NEWS" channel and
 * fetch the table in the background. MainActivity then opens on news, switches sections through
 * the bottom navigation and goes back to news when a new intent carries the "notification" extra.
 * BrowserActivity takes its url and title from extras and loads the url again after being
 * recreated.
 */
package de.sytevia.tifosi

import android.app.NotificationManager
import android.content.Intent
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.taltator.addapptr.AATKit
import de.sytevia.tifosi.fragment.SectionNewsFragment
import de.sytevia.tifosi.fragment.SectionResultsFragment
import de.sytevia.tifosi.fragment.SectionSettingsFragment
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.testing.Backend
import de.sytevia.tifosi.testing.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app starts and MainActivity switches its three sections; a news link opens in BrowserActivity. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Started before the application is created, so the start-up table fetch has a backend to
     * reach.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun backend() = Backend.start()
    }

    @Test
    fun startShowsNewsAndSwitchesSections() {
        val app = RuntimeEnvironment.getApplication() as TifosiApp
        assertSame(app.adController, AATKit.delegate)
        // Both placement ids must have been set during start-up rather than left at -1.
        assertNotEquals(-1, AppConfig.interstitial)
        assertNotEquals(-1, AppConfig.bannerTableProfis)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("TIFOSI.NEWS"))
        // Runs the looper until the background fetch has filled the shared RequestData.tableProfis
        // list.
        assertTrue("table fetched in the background", Phone.idleUntil { RequestData.tableProfis.isNotEmpty() })

        Phone.startProviders()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Looked up anew on each call, because every navigation replaces the fragment in
        // R.id.container.
        fun section(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertTrue(section() is SectionNewsFragment)
        Phone.drainCalls()
        navigation.selectedItemId = R.id.navigation_results
        // Each switch runs through a fragment transaction, so the test waits for it instead of
        // checking at once.
        assertTrue(Phone.idleUntil { section() is SectionResultsFragment })
        navigation.selectedItemId = R.id.navigation_settings
        assertTrue(Phone.idleUntil { section() is SectionSettingsFragment })

        // a tapped push brings the app back to the news section
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("notification", true))
        assertTrue(Phone.idleUntil { section() is SectionNewsFragment })
    }

    @Test
    fun browserShowsTheLinkWithItsTitle() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
            .putExtra("url", "http://127.0.0.1:18080/news/1").putExtra("title", "Trainingsauftakt")
        val controller = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup()
        // The activity title comes from the "title" extra.
        assertEquals("Trainingsauftakt", controller.get().title)
        assertEquals("http://127.0.0.1:18080/news/1", shadowOf(controller.get().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // turned, the browser is made anew and shows the link again
        assertEquals("http://127.0.0.1:18080/news/1", shadowOf(controller.recreate().get().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
