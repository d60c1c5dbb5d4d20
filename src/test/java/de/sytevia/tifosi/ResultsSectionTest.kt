/*
 * Robolectric tests of the results section: the matches tab with its matchday picker, the
 * OpenLigaDbMatchesAdapter rows, the table tab, the liveticker tab and the choice
 * TifosiApp.setTickerUrl makes. openResults starts MainActivity, lets the news page finish
 * loading, switches to results and selects a tab by title. page() then waits until exactly one
 * fragment of the requested type is resumed. The shared lists RequestData.matchesProfis and
 * tableProfis are filled or cleared by the tests to steer what the pages show. The tall screen
 * keeps every row laid out.
 */
package de.sytevia.tifosi

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.taltator.addapptr.AATKit
import de.sytevia.tifosi.adapter.OpenLigaDbMatchesAdapter
import de.sytevia.tifosi.fragment.LivetickerFragment
import de.sytevia.tifosi.fragment.NewsFragment
import de.sytevia.tifosi.fragment.OpenLigaDBMatchesFragment
import de.sytevia.tifosi.fragment.TableFragment
import de.sytevia.tifosi.model.MatchItem
import de.sytevia.tifosi.model.openligadb.Match
import de.sytevia.tifosi.model.openligadb.MatchResult
import de.sytevia.tifosi.model.openligadb.Team1
import de.sytevia.tifosi.model.openligadb.Team2
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.testing.Backend
import de.sytevia.tifosi.testing.Phone
import de.sytevia.tifosi.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The results section as MainActivity shows it, against the stand-in OpenLigaDB and table server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ResultsSectionTest {
    companion object {
        // Before the app starts, so its start-up fetch of the table reaches the stand-in server.
        @BeforeClass @JvmStatic
        fun startBackend() = Backend.start()
    }

    /**
     * The named argument leaves idleUntil's other parameters at their defaults.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = assertTrue("timed out: $what", Phone.idleUntil(done = condition))

    private fun openResults(tab: Int): MainActivity {
        Phone.startProviders()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The app opens on news; its feed page needs its view when the answer comes, so let it answer first.
        page<NewsFragment>(activity).findViewById<View>(R.id.progressBar).let { waitFor("news") { it.visibility != View.VISIBLE } }
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_results
        // Runs the pending fragment transaction, so the results tabs exist before one is selected.
        shadowOf(Looper.getMainLooper()).idle()
        return selectTab(activity, tab)
    }

    /**
     * Finds the tab whose text equals the string resource, selects it and runs the looper so the
     * page transaction is applied.
     */
    private fun selectTab(activity: MainActivity, tab: Int): MainActivity {
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == activity.getString(tab) }.select()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The view of the section page [F] once it is in front. */
    private inline fun <reified F : Fragment> page(activity: MainActivity): View {
        // A lambda, so each call looks at the fragments as they are at that moment.
        val resumed = { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<F>().filter { it.isResumed } }
        waitFor("page in front") { resumed().size == 1 }
        // single() fails if two pages of the same type are resumed at once.
        return resumed().single().requireView()
    }

    /**
     * Asserts the holder exists, which holds only for rows that are laid out.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** Opens the matchday picker, picks list item [index] and returns the item that was checked. */
    private fun pick(activity: MainActivity, index: Int): Int {
        activity.findViewById<Button>(R.id.btMatchdays).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Read before the click, so the return value is the matchday shown before the pick.
        val checked = dialog.listView.checkedItemPosition
        dialog.listView.performItemClick(null, index, 0)
        return checked
    }

    @Test
    fun matchesTabShowsCurrentMatchdayAndPickerLoadsAnother() {
        val activity = openResults(R.string.matches)
        val view = page<OpenLigaDBMatchesFragment>(activity)
        val button = view.findViewById<Button>(R.id.btMatchdays)
        val list = view.findViewById<RecyclerView>(R.id.itemsRecyclerView)
        // The picker index is the matchday minus one: "4. Spieltag" is checked at index 3, which
        // the next line's pick returns.
        waitFor("matchday 4") { button.text == "4. Spieltag" && list.childCount == 9 }
        // The banner frame holds the AATKit placement view of the matches banner.
        assertEquals(AATKit.getPlacementView(AppConfig.bannerMatchesProfis), view.findViewById<FrameLayout>(R.id.banner).getChildAt(0))

        assertEquals(3, pick(activity, 0))
        // Waits for the result text as well, because the button changes before the new rows are
        // bound.
        waitFor("matchday 1") { button.text == "1. Spieltag" && row(list, 0).findViewById<TextView>(R.id.tvResult).text.isNotEmpty() }
        val first = row(list, 0)
        assertEquals("Borussia Dortmund - Hertha BSC", first.findViewById<TextView>(R.id.tvMatch).text)
        // The final score comes first and the half-time score follows in brackets.
        assertEquals("2:1 (1:0)", first.findViewById<TextView>(R.id.tvResult).text)
        // The first row is bold in the accent color, and the second row is shown without bold.
        assertEquals(Typeface.DEFAULT_BOLD, first.findViewById<TextView>(R.id.tvMatch).typeface)
        assertEquals(ContextCompat.getColor(activity, R.color.accent), first.findViewById<TextView>(R.id.tvMatch).currentTextColor)
        assertNotEquals(Typeface.DEFAULT_BOLD, row(list, 1).findViewById<TextView>(R.id.tvMatch).typeface)
        // Friday evening, then two Saturday 13:30 kick-offs: a label for each new kick-off time only.
        assertEquals(AppUtils.getDateTimeFromTimestamp(1659724200), first.findViewById<TextView>(R.id.tvDateLabel).text)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            (0..2).map { row(list, it).findViewById<View>(R.id.coDateLabel).visibility })

        // A matchday without data shows the empty message.
        assertEquals(0, pick(activity, 33))
        val error = view.findViewById<TextView>(R.id.errorTextView)
        waitFor("empty message") { error.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.error_empty_message), error.text)
        assertEquals("34. Spieltag", button.text)
        // While the empty message shows, the list is hidden but keeps its space.
        assertEquals(View.INVISIBLE, list.visibility)
    }

    /**
     * Both teams are fixed; only the kickoff in milliseconds and the results change.
     */
    private fun match(kickoff: Long, vararg results: MatchResult) = Match(Date(kickoff), false, results.toList(), Team1("FC Augsburg"), Team2("Hertha BSC"))

    @Test
    fun matchRowsShowTheirOwnScoreAndLabelWhateverTheBindOrder() {
        // An empty match list gives no rows.
        assertEquals(0, OpenLigaDbMatchesAdapter(emptyList()).itemCount)
        val hour = 3_600_000L
        // The kickoffs are 0, one hour and one hour. Row 0 gets a label as the first row and row 1
        // for its new time; row 2 shares row 1's time and gets none. Two results give "2:1 (1:0)",
        // one gives "1:0" and none give an empty string.
        val adapter = OpenLigaDbMatchesAdapter(listOf(match(0, MatchResult(2, 1, "Endergebnis"), MatchResult(1, 0, "Halbzeit")),
            match(hour, MatchResult(1, 0, "Halbzeit")), match(hour)))
        // One holder is bound to every position, as recycling does, so each bind must set both the
        // label and the score itself.
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        fun bind(position: Int): Pair<Int, String> {
            adapter.onBindViewHolder(holder, position)
            return holder.itemView.findViewById<View>(R.id.coDateLabel).visibility to holder.itemView.findViewById<TextView>(R.id.tvResult).text.toString()
        }
        // a game in progress has one result, a game not begun none; scrolling back up binds the rows bottom-up
        assertEquals(listOf(View.VISIBLE to "2:1 (1:0)", View.VISIBLE to "1:0", View.GONE to ""), (0..2).map(::bind))
        // Bottom-up binding gives each row the same values, so the label compares with the
        // previous match in the list rather than the previously bound row.
        assertEquals(listOf(View.GONE to "", View.VISIBLE to "1:0", View.VISIBLE to "2:1 (1:0)"), (2 downTo 0).map(::bind))
    }

    @Test
    fun tableTabShowsTableFetchedAtStartOrEmptyMessage() {
        // The table comes from the start-up fetch, not from opening the tab.
        waitFor("table fetched at start") { RequestData.tableProfis.isNotEmpty() }
        val activity = openResults(R.string.table)
        val view = page<TableFragment>(activity)
        val list = view.findViewById<RecyclerView>(R.id.itemsRecyclerView)
        waitFor("table rows") { list.childCount >= 18 }
        assertEquals("FC Schalke 04", row(list, 0).findViewById<TextView>(R.id.tvTeam).text)
        assertEquals("5:2", row(list, 0).findViewById<TextView>(R.id.tvGoals).text)
        // Row backgrounds alternate by position: row 0 is light gray, row 1 white and row 2 light
        // gray again.
        assertEquals(listOf(Color.LTGRAY, Color.WHITE, Color.LTGRAY),
            (0..2).map { (row(list, it).findViewById<View>(R.id.coTableItem).background as ColorDrawable).color })
        // The club row is bold and its neighbour is not.
        val club = row(list, 13).findViewById<TextView>(R.id.tvTeam)
        assertEquals("Borussia Dortmund", club.text)
        assertEquals(Typeface.DEFAULT_BOLD, club.typeface)
        assertNotEquals(Typeface.DEFAULT_BOLD, row(list, 12).findViewById<TextView>(R.id.tvTeam).typeface)
        assertEquals(AATKit.getPlacementView(AppConfig.bannerTableProfis), view.findViewById<FrameLayout>(R.id.banner).getChildAt(0))

        // Back on the tab after the cached table is gone: the empty message.
        RequestData.tableProfis.clear()
        // Leaving the tab and coming back makes the table page show the now-empty list again.
        page<OpenLigaDBMatchesFragment>(selectTab(activity, R.string.matches))
        val error = page<TableFragment>(selectTab(activity, R.string.table)).findViewById<TextView>(R.id.errorTextView)
        waitFor("empty message") { error.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.error_empty_message), error.text)
        assertEquals(View.INVISIBLE, list.visibility)
    }

    /**
     * Only date, result and ticker vary. The result "-:-" marks a match not yet played, and dates
     * use the "dd.MM-yyyy HH:mm" pattern.
     */
    private fun item(datum: String, ergebnis: String, ticker: String) =
        MatchItem("2022", "bl1", "1", "A", "B", ergebnis, datum, "", ticker)

    @Test
    fun livetickerTabLoadsTickerOfNextMatch() {
        // Filled before the activity starts, so the ticker chosen at start comes from these three
        // matches.
        RequestData.matchesProfis.clear()
        RequestData.matchesProfis.addAll(listOf(
            item("01.08-2022 15:30", "2:1", "https://www.football-app.example/ticker/1"),
            item("08.08-2022 15:30", "-:-", "https://www.football-app.example/ticker/2"),
            item("15.08-2022 15:30", "-:-", "https://www.football-app.example/ticker/3")))
        val activity = openResults(R.string.liveticker)
        val web = page<LivetickerFragment>(activity).findViewById<WebView>(R.id.webView)
        // The first match has a result, so the second, still unplayed, supplies the ticker.
        assertEquals("https://www.football-app.example/ticker/2", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
    }

    @Test
    fun tickerIsTodaysOrNextUnplayedMatchElseFallback() {
        // Formats the clock Robolectric gives the app in the same pattern as the item dates, so an
        // item with this date counts as today.
        val today = SimpleDateFormat("dd.MM-yyyy HH:mm", Locale.getDefault()).format(Date(ShadowSystem.currentTimeMillis()))
        // Fills the shared list, lets setTickerUrl choose and returns the url it stored in
        // AppConfig.
        fun ticker(vararg items: MatchItem): String {
            RequestData.matchesProfis.clear()
            RequestData.matchesProfis.addAll(items)
            TifosiApp.setTickerUrl()
            return AppConfig.livetickerUrl
        }
        val fallback = "https://www.sport1.de/eishockey/del/live-ticker"
        // Today's match wins even when it has a result; an unparsable date is no match of today.
        assertEquals("t2", ticker(item("heute", "1:0", "t1"), item(today, "2:2", "t2"), item("01.08-2030 15:30", "-:-", "t3")))
        // Whichever comes first in list order.
        assertEquals("t1", ticker(item("01.08-2030 15:30", "-:-", "t1"), item(today, "-:-", "t2")))
        // A played match and an unparsable date give no ticker, so the fixed fallback is used.
        assertEquals(fallback, ticker(item("01.08-2022 15:30", "2:1", "t1"), item("heute", "0:0", "t2")))
        // An empty list also gives the fallback.
        assertEquals(fallback, ticker())
    }
}
