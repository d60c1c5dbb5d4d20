/*
 * Robolectric tests of the news section's feed tabs. Each test starts MainActivity, selects a tab
 * by its title and waits until exactly one content page is resumed with its progress bar hidden.
 * It then reads that page's rows, taps cards and checks the intents they start. Setting the
 * "backend.graphql" property to "missing.json" or "feeds-empty.json" makes later fetches end in
 * the unknown or empty error, as the tests check, and tearDown clears it. The very tall screen
 * lets the RecyclerView lay out every row, so each position has a view holder.
 */
package de.sytevia.tifosi

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import de.sytevia.tifosi.adapter.NewsViewHolder
import de.sytevia.tifosi.fragment.BaseContentFragment
import de.sytevia.tifosi.fragment.NewsFragment
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.testing.Backend
import de.sytevia.tifosi.testing.Phone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The feed tabs of the news section as MainActivity shows them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class FeedsTest {
    private val context = ApplicationProvider.getApplicationContext<TifosiApp>()
    /**
     * A new Prefs on each use, so the test reads and writes the stored values directly.
     */
    private val prefs get() = Prefs(context)

    @Before
    fun setUp() {
        Backend.start()
        Phone.startProviders()
        // The shared item lists live beyond one activity; clearing them keeps rows loaded by an
        // earlier test out of this one.
        RequestData.run { listOf(newsItems, newsItemsFiltered, leagueNewsItems, highlightItems, instagramItems, twitterItems, facebookItems, youtubeItems) }
            .forEach { it.clear() }
    }

    @After
    fun tearDown() {
        Phone.drainCalls()
        // Without this, the failing answer a test chose would remain in force for every test that
        // runs after it.
        System.clearProperty("backend.graphql")
    }

    /**
     * Fails with the name of what it waited for, so a timeout shows which step hung.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = assertTrue("timed out waiting for $what", Phone.idleUntil(20_000, condition))

    /**
     * The controller from the last open call, kept so the next call can close it and so a test can
     * reach the activity in front.
     */
    private var shown: ActivityController<MainActivity>? = null

    /**
     * Starts the app on the news section (closing the one shown before, as the phone would), selects
     * [tab] and returns its page once it has loaded.
     */
    private fun open(tab: Int): BaseContentFragment {
        Phone.drainCalls()
        shown?.pause()?.stop()?.destroy()
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { shown = it }.setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == activity.getString(tab) }.select()
        // Collects the content pages from the child fragment managers of the top-level fragments.
        // Only resumed ones count, so the result is the page in front.
        fun resumed() = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<BaseContentFragment>().filter { it.isResumed }
        waitFor("page of tab loaded") {
            // A hidden progress bar marks the end of loading on both paths. The error tests rely
            // on open() returning once the error text is shown.
            resumed().size == 1 && resumed()[0].requireView().findViewById<ProgressBar>(R.id.progressBar).visibility == View.INVISIBLE
        }
        return resumed()[0]
    }

    /**
     * Advances the main looper by 100 ms, so posted layout and adapter work has run before views
     * are read.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun list(page: BaseContentFragment) = page.requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView)

    /**
     * Gives the error text only while it is visible, so null means the page shows no error.
     */
    private fun error(page: BaseContentFragment) =
        page.requireView().findViewById<TextView>(R.id.errorTextView).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    /** The text [id] of each row, null for the ad row. */
    private fun rows(page: BaseContentFragment, id: Int): List<String?> = list(page).let { list ->
        settle()
        // A page in its error state hides the list, so this check guards the reading of rows.
        assertEquals(View.VISIBLE, list.visibility)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id)?.text?.toString() }
    }

    /** Taps the card of row [position] and returns the intent it started. */
    private fun tap(page: BaseContentFragment, position: Int): Intent {
        // nextStartedActivity takes the most recent started intent off the shadow's queue, so
        // every tap returns its own intent.
        list(page).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CardView>(R.id.coCard).performClick()
        return shadowOf(context).nextStartedActivity
    }

    private fun assertOpensLink(intent: Intent, link: String) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(link, intent.dataString)
    }

    /**
     * The null at index 2 is the ad row, which has no title view.
     */
    private val pressTitles = listOf("Trainingsauftakt nach der Winterpause", "Neuzugang für die Abwehr", null, "Testspiel in Marbella",
        "Die Südtribüne vor dem Derby", "Taktik-Analyse: das Pressing im Herbst", "Kader für das Trainingslager")

    @Test
    fun pressTabShowsEnabledSourcesNewestFirstAndOpensTheBrowser() {
        val page = open(R.string.press)
        assertTrue(page is NewsFragment)
        // "intern-ios", the later duplicate title and the "intern" item (no enabled source) are left out
        assertEquals(pressTitles, rows(page, R.id.tvNewsTitle))
        assertEquals("kicker.de", rows(page, R.id.tvNewsSource)[1])
        // The "intern-ios" items are dropped before they reach newsItems, not only filtered from
        // the page.
        assertTrue(RequestData.newsItems.none { it.source() == "intern-ios" })

        // By default a tap opens BrowserActivity in the app, with the item's link and title as
        // extras.
        val intent = tap(page, 1)
        assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
        assertEquals("http://127.0.0.1:18080/news/kicker/1", intent.getStringExtra("url"))
        assertEquals("Neuzugang für die Abwehr", intent.getStringExtra("title"))

        // With the external browser chosen, the same kind of tap sends an ACTION_VIEW intent
        // carrying the link.
        prefs.useExternalBrowser = true
        assertOpensLink(tap(page, 3), "http://127.0.0.1:18080/news/reviersport/1")

        // a card that showed an internal item, which has no date, shows the date of the next one
        val card = list(page).findViewHolderForAdapterPosition(0) as NewsViewHolder
        // Rebinding one holder is what a recycled card goes through, so the second bind must set
        // the date view again whatever the first bind left.
        card.bindData(RequestData.newsItems.first { it.source() == "intern" })
        card.bindData(RequestData.newsItemsFiltered[0])
        assertEquals(View.VISIBLE, card.itemView.findViewById<View>(R.id.tvNewsDate).visibility)
    }

    @Test
    fun pressTabWithoutAdsHasNoAdRow() {
        // Set before open, so the page builds its list without an ad row; filterNotNull drops the
        // ad's null entry.
        prefs.purchasedLifetimeNoAds = true
        assertEquals(pressTitles.filterNotNull(), rows(open(R.string.press), R.id.tvNewsTitle))
    }

    @Test
    fun filterDialogSavesEachToggleAndRebuildsTheListFromTheCache() {
        val page = open(R.string.press)
        // Set after the first load. Because rows still appear after the dialog, the list is
        // rebuilt from RequestData and not fetched again.
        System.setProperty("backend.graphql", "missing.json")
        // Each call taps the floating button, lets the dialog appear and returns the newest
        // dialog.
        fun dialog(): AlertDialog {
            page.requireView().findViewById<FloatingActionButton>(R.id.fab).performClick()
            settle()
            return ShadowDialog.getLatestDialog() as AlertDialog
        }

        val first = dialog()
        assertEquals(listOf("bvb.de", "reviersport.de", "schwatzgelb.de", "anygivenweekend.de", "kicker.de"),
            (0 until first.listView.count).map { first.listView.adapter.getItem(it).toString() })
        // A single toggle saves at once: schwatzgelb.de, at position 2, loses both visibility and
        // push before OK is pressed.
        first.listView.performItemClick(null, 2, 2)
        assertEquals(false to false, prefs.schwatzgelbVisibility to prefs.schwatzgelbNotifications)
        // Two clicks on kicker.de hide it and show it again, and showing turns its push on
        // although its default is off.
        first.listView.performItemClick(null, 4, 4)
        first.listView.performItemClick(null, 4, 4)
        assertEquals(true to true, prefs.kickerVisibility to prefs.kickerNotifications)
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Hiding schwatzgelb.de removes exactly its one title, and the ad row keeps its place.
        assertEquals(pressTitles - "Die Südtribüne vor dem Derby", rows(page, R.id.tvNewsTitle))

        val second = dialog()
        // Unchecks the other four sources, so no source is left enabled and the list becomes
        // empty.
        listOf(0, 1, 3, 4).forEach { second.listView.performItemClick(null, it, it.toLong()) }
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(context.getString(R.string.error_empty_message), error(page))
    }

    /**
     * Reads the message view of the latest dialog, which is where the info dialogs put their text.
     */
    private fun latestMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun leagueTabDropsDuplicatesShowsItsInfoOnceAndOpensListedSourcesOutside() {
        val page = open(R.string.league)
        // The first opening of the league tab shows its info dialog and sets the flag that
        // suppresses it afterwards.
        assertEquals(context.getString(R.string.new_tabs_league_news_info_dialog_message), latestMessage())
        assertTrue(prefs.leagueNewsDialogShown)
        assertEquals(listOf("Spitzenspiel am Freitagabend", "Trainerwechsel im Tabellenkeller", null,
            "Winter-Transfermarkt: die Übersicht", "Stadionfest am Sonntag"), rows(page, R.id.tvNewsTitle))
        // Row 0 opens in the app's browser, while row 4 leaves the app through ACTION_VIEW.
        assertEquals(BrowserActivity::class.java.name, tap(page, 0).component!!.className)
        assertOpensLink(tap(page, 4), "http://127.0.0.1:18080/news/liga/5")

        // Counts the dialogs shown so far; reopening the tab with the flag set must add none.
        val shown = ShadowDialog.getShownDialogs().size
        open(R.string.league)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun highlightsTabShowsLeagueVideosAndItsInfoOnce() {
        val page = open(R.string.highlights)
        assertEquals(context.getString(R.string.new_tabs_highlights_info_dialog_message), latestMessage())
        // As on the league tab, the info flag is set when the dialog is shown.
        assertTrue(prefs.highlightsDialogShown)
        assertEquals(listOf("Top 10 Tore der Hinrunde", null, "Alle Tore des 16. Spieltags", "Die Highlights vom Freitagsspiel"),
            rows(page, R.id.tvYoutubeTitle))
        assertOpensLink(tap(page, 0), "http://127.0.0.1:18080/youtube/tvbuli/3")
    }

    @Test
    fun instagramTab() {
        val page = open(R.string.instagram)
        assertEquals(listOf("Erste Einheit 2023 #Training", null, "Auf geht's ins Trainingslager! #Marbella #Wintercamp",
            "Danke für die Hinrunde #Südtribüne"), rows(page, R.id.tvInstagramCaption))
        // The like count appears as a plain number string.
        assertEquals("20111", rows(page, R.id.tvInstagramLikes)[0])
        assertOpensLink(tap(page, 2), "http://127.0.0.1:18080/instagram/1")
    }

    @Test
    fun twitterTab() {
        val page = open(R.string.twitter)
        assertEquals(listOf("Willkommen im Team! #Neuzugang", null, "Der Kader für Marbella steht #Wintercamp",
            "Heute 15 Uhr: Training öffentlich #Brackel"), rows(page, R.id.tvTwitterText))
        // The user line shows the handle with its "@".
        assertEquals("@bvb", rows(page, R.id.tvTwitterUser)[0])
        assertOpensLink(tap(page, 0), "http://127.0.0.1:18080/twitter/2")
    }

    @Test
    fun facebookTab() {
        val page = open(R.string.facebook)
        assertEquals(listOf("Die Vorbereitung beginnt #Training", null, "Tickets für das Testspiel ab Montag", "Frohe Weihnachten! #Familie"),
            rows(page, R.id.tvInstagramCaption))
        // The Facebook rows reuse the Instagram layout, so their caption and comments use the
        // Instagram view ids.
        assertEquals("230", rows(page, R.id.tvInstagramComments)[0])
        assertOpensLink(tap(page, 3), "http://127.0.0.1:18080/facebook/2")

        // an empty answer empties the shared list the page shows: no rows, not even the ad
        RequestData.facebookItems.clear()
        // Clearing the list does not tell the adapter; only the notify makes it read the list
        // again.
        list(page).adapter!!.notifyDataSetChanged()
        settle()
        assertEquals(0, list(page).childCount)
    }

    @Test
    fun youtubeTab() {
        val page = open(R.string.youtube)
        assertEquals(listOf("Hinrunde im Rückblick & Ausblick", null, "Trainingslager: die ersten Tage", "Weihnachtsgrüße"),
            rows(page, R.id.tvYoutubeTitle))
        // The duration is shown as the text the row builds from the item.
        assertEquals("12:30", rows(page, R.id.tvYoutubeDuration)[0])
        assertOpensLink(tap(page, 0), "http://127.0.0.1:18080/youtube/bvb/2")
    }

    /** Each cached tab with the setter of its last update time. */
    private val cachedTabs = mapOf<Int, (Long) -> Unit>(
        R.string.league to { prefs.lastUpdateLeagueNews = it }, R.string.highlights to { prefs.lastUpdateHighlights = it },
        R.string.instagram to { prefs.lastUpdateInsta = it }, R.string.twitter to { prefs.lastUpdateTwitter = it },
        R.string.facebook to { prefs.lastUpdateFacebook = it }, R.string.youtube to { prefs.lastUpdateYoutube = it })

    @Test
    fun cachedTabsReuseTheirItemsWithinTheHourAndFetchAfterIt() {
        // A first round with normal answers gives each cached tab its items and its last update
        // time.
        cachedTabs.keys.forEach { assertEquals(null, error(open(it))) }
        System.setProperty("backend.graphql", "missing.json")
        for ((tab, setLastUpdate) in cachedTabs) {
            // 59 × 60 000 = 3 540 000 ms, under an hour, so the tab shows its cached items and
            // does not fetch. After 61 minutes it fetches and gets the failing answer.
            setLastUpdate(System.currentTimeMillis() - 59 * 60_000)
            assertEquals(View.VISIBLE, list(open(tab)).visibility)
            setLastUpdate(System.currentTimeMillis() - 61 * 60_000)
            assertEquals(context.getString(R.string.error_unknown_message), error(open(tab)))
        }
    }

    @Test
    fun answersForAPageThatIsGoneAreDropped() {
        // The page is left behind when the section changes; its view is destroyed but the object
        // remains.
        val page = open(R.string.press)
        val adapter = list(page).adapter!!
        // the user turns to another section before a later answer reaches the page
        shown!!.get().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_results
        settle()
        assertNull(page.view)
        // There are no assertions: the test passes as long as both calls return without throwing
        // while the view is gone.
        page.setItems(adapter)
        page.setErrorState(R.string.error_unknown_message)
    }

    @Test
    fun emptyAnswerAndServerFailureShowTheirMessages() {
        // Each answer file is paired with the message it must produce.
        for ((data, message) in listOf("feeds-empty.json" to R.string.error_empty_message, "missing.json" to R.string.error_unknown_message)) {
            System.setProperty("backend.graphql", data)
            // The press tab is added to the cached tabs, so all seven feed tabs are covered. Prefs
            // start empty in each test, so every tab fetches.
            for (tab in cachedTabs.keys + R.string.press) {
                assertEquals(context.getString(message), error(open(tab)))
            }
        }
    }
}
