/*
 * Drives the settings section of MainActivity under Robolectric and checks three things: toggles
 * show and later store Prefs, the feedback, privacy and about rows launch the expected intents,
 * and purchase callbacks turn ads off only for completed ad-removal purchases. Each test builds a
 * fresh activity through openSettings, after setUp has started the backend and the Firebase and
 * Picasso providers. Topic subscriptions and the analytics switch take effect asynchronously, so
 * they are read back from the SharedPreferences Firebase writes, and eventually polls the main
 * looper until they appear.
 */
package de.sytevia.tifosi

import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import de.sytevia.tifosi.fragment.SectionSettingsFragment
import de.sytevia.tifosi.testing.Backend
import de.sytevia.tifosi.testing.Phone
import de.sytevia.tifosi.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var activity: MainActivity
    private lateinit var fragment: SectionSettingsFragment
    /**
     * A getter, so each use builds a Prefs on the current activity; it must not be read before
     * openSettings has assigned activity.
     */
    private val prefs get() = Prefs(activity)

    @Before
    fun setUp() {
        // Calling this before every test is fine: a repeated bind is swallowed and the URL handler
        // is installed only once per JVM.
        Backend.start()
        Phone.startProviders()
    }

    /**
     * Lets the calls started at launch finish before switching tabs, so none lands after the
     * switch, then idles the looper so the fragment transaction commits before the container is
     * read; the cast throws if the container holds anything else.
     */
    private fun openSettings() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Phone.drainCalls()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_settings
        shadowOf(Looper.getMainLooper()).idle()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as SectionSettingsFragment
    }

    private fun box(id: Int) = activity.findViewById<CheckBox>(id)
    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * Each call consumes one started intent, so every tap must be followed by exactly one read;
     * Robolectric returns null when nothing was started.
     */
    private fun nextStarted() = shadowOf(activity).nextStartedActivity

    /**
     * Polls up to ten seconds, then asserts once more so a timeout fails with the current topics
     * and analytics state in its message.
     */
    private fun eventually(check: () -> Boolean) {
        Phone.idleUntil(10_000, check)
        assertTrue("topics ${topics()} analytics ${analyticsEnabled()}", check())
    }

    /** The last operation per topic that Firebase messaging queued: 'S'ubscribe or 'U'nsubscribe. */
    // Firebase keeps the context it was first made with, in the process as on a phone
    private val firebase get() = FirebaseApp.getInstance().applicationContext

    /**
     * Each comma-separated entry starts with its operation letter and names the topic after '!',
     * so an entry such as S!kicker_new becomes kicker_new to 'S'; associate keeps the last entry
     * per topic, which is the latest queued operation, and an empty queue gives an empty map.
     */
    private fun topics() = firebase.getSharedPreferences("com.google.android.gms.appid", 0)
        .getString("topic_operation_queue", "")!!.split(",").filter { it.isNotEmpty() }
        .associate { it.substringAfter("!") to it[0] }

    /**
     * Null until the app sets analytics collection; the test expects true once allowAnalytics is
     * on.
     */
    private fun analyticsEnabled() =
        firebase.getSharedPreferences("com.google.android.gms.measurement.prefs", 0).all["measurement_enabled_from_api"]

    /**
     * Leaving the section is what stores the toggles, as the assertion after the taps shows.
     */
    private fun leave() {
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_news
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun settingsShowTogglesAndStorePrefsAndOpenLinks() {
        // Written before the activity exists, so the screen starts from this state, and the
        // subscriptions made at launch are awaited right after.
        Prefs(ApplicationProvider.getApplicationContext()).apply {
            bVBNotifications = false
            kickerNotifications = true
            allowAnalytics = false
            useExternalBrowser = true
        }
        openSettings()
        eventually { topics()["bvb.de_new"] == 'U' && topics()["kicker_new"] == 'S' }
        assertEquals(listOf(false, true, true, false, true, true, false, true),
            listOf(R.id.cbPrefPushBVB, R.id.cbPrefPushSchwatzgelb, R.id.cbPrefPushReviersport, R.id.cbPrefPushAnyGivenWeekend,
                R.id.cbPrefPushKicker, R.id.cbPrefBrowser, R.id.cbPrefAnalytics, R.id.cbPrefNewsPictures).map { box(it).isChecked })

        // Each tap flips its row's check box: BVB false to true, Kicker true to false, analytics
        // false to true, browser true to false, news pictures true to false.
        for (row in listOf(R.id.coPrefPushBVB, R.id.coPrefPushKicker, R.id.coPrefAnalytics, R.id.coPrefBrowser, R.id.coPrefNewsPictures)) tap(row)
        assertTrue(box(R.id.cbPrefPushBVB).isChecked)
        assertFalse(box(R.id.cbPrefPushKicker).isChecked)
        assertFalse(prefs.bVBNotifications)   // stored only when the screen is left

        // Feedback opens a chooser wrapping a SENDTO mail intent whose body must include the app
        // version, device model and Android release.
        tap(R.id.coPrefFeedback)
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        for (part in listOf("2.3.2", Build.MODEL, Build.VERSION.RELEASE)) assertTrue(body, body.contains(part))
        tap(R.id.coPrefPrivacy)
        assertEquals("http://www.publisher.example/datenschutzerklaerung.htm", nextStarted().dataString)
        tap(R.id.coPrefAbout)
        assertEquals("http://www.developer.example/bvb-app/impressum.htm", nextStarted().dataString)

        leave()
        // Against the screen at start, exactly the five tapped values are flipped, in the order of
        // the list below.
        assertEquals(listOf(true, true, true, false, false, false, true, false),
            prefs.run { listOf(bVBNotifications, schwatzgelbNotifications, reviersportNotifications, anyGivenWeekendNotifications,
                kickerNotifications, useExternalBrowser, allowAnalytics, loadNewsPictures) })
        // Enabled sources queue 'S' and disabled ones 'U', one entry per notification flag.
        eventually { topics() == mapOf("bvb.de_new" to 'S', "schwatzgelb.de_new" to 'S', "anygivenweekend_new" to 'U',
            "kicker_new" to 'U', "reviersport_new" to 'S') }
        eventually { analyticsEnabled() == true }
    }

    /**
     * Builds a Purchase from its JSON form with an empty signature; state defaults to 1, which
     * this test treats as bought.
     */
    private fun purchase(sku: String, state: Int = 1) =
        Purchase("""{"productId":"$sku","purchaseToken":"token-$sku","purchaseState":$state}""", "")

    /**
     * Calls the fragment's billing manager the way the billing library reports a finished purchase
     * flow, with one purchase and the given response code.
     */
    private fun feed(code: Int, purchase: Purchase) =
        fragment.billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), mutableListOf(purchase))

    @Test
    fun purchasesAnswerUnpaidWithoutStoreAndOnlyBoughtOnesRemoveAds() {
        // With no store connected, both purchase rows answer with the iap_error toast; the count
        // rising to 1 and then 2 shows each tap produced its own toast.
        openSettings()
        for ((row, count) in listOf(R.id.coPrefIAPNoAds to 1, R.id.coPrefIAPNoAdsSub to 2)) {
            tap(row)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(count, ShadowToast.shownToastCount())
            assertEquals(activity.getString(R.string.iap_error), ShadowToast.getTextOfLatestToast())
        }
        assertFalse(prefs.purchasedLifetimeNoAds || prefs.activeSubscriptionNoAds)
        assertTrue(AppUtils.adsEnabled(activity))

        // None of these three may grant anything: a cancelled result, an OK result for a pending
        // purchase, and a bought product that does not remove ads.
        feed(BillingClient.BillingResponseCode.USER_CANCELED, purchase("no_ads_lifetime"))
        feed(BillingClient.BillingResponseCode.OK, purchase("no_ads_lifetime", state = 4))   // pending
        feed(BillingClient.BillingResponseCode.OK, purchase("other"))
        assertFalse(prefs.purchasedLifetimeNoAds || prefs.activeSubscriptionNoAds)

        // A bought lifetime product sets its pref, shows only its own marker and turns ads off for
        // the whole app.
        feed(BillingClient.BillingResponseCode.OK, purchase("no_ads_lifetime"))
        assertTrue(prefs.purchasedLifetimeNoAds)
        assertEquals(View.VISIBLE, box(R.id.ivPrefIAPNoAds).visibility)
        assertEquals(View.INVISIBLE, box(R.id.ivPrefIAPNoAdsSub).visibility)
        assertFalse(AppUtils.adsEnabled(activity))

        feed(BillingClient.BillingResponseCode.OK, purchase("no_ads_one_month"))
        assertTrue(prefs.activeSubscriptionNoAds)
        assertEquals(View.VISIBLE, box(R.id.ivPrefIAPNoAdsSub).visibility)
    }
}
