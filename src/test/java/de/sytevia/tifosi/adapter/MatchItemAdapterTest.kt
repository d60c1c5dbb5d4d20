/*
 * Checks how MatchItemAdapter maps rows, using three fixed matches: with ads on, the ad row sits
 * at the given position and pushes later matches down by one, and with ads off, rows map one to
 * one to items. rows creates and binds a holder for each position as RecyclerView would and
 * returns each row's home team, or "ad" for the ad holder after checking that it holds the app's
 * banner for the placement.
 */
package de.sytevia.tifosi.adapter

import android.widget.FrameLayout
import android.widget.TextView
import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.TifosiApp
import de.sytevia.tifosi.model.MatchItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Match rows with one ad row at the given position. */
@RunWith(RobolectricTestRunner::class)
class MatchItemAdapterTest {
    private val app get() = RuntimeEnvironment.getApplication() as TifosiApp
    private val items = (1..3).map { MatchItem("2022", "Bundesliga", "$it", "Heim $it", "Gast $it", "$it:0", "0$it.08.2022T15:30", "", "") }

    /** The home team shown in each row, or "ad" for the ad row holding the placement's frame. */
    private fun rows(adapter: MatchItemAdapter): List<String> {
        val parent = FrameLayout(app)
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            if (holder is AdViewHolder) {
                // The frame's first child must be the same banner view the controller hands out
                // for this placement, not an equal one.
                assertSame(app.adController!!.getBanner(AppConfig.squareFeedNews), holder.adFrame!!.getChildAt(0))
                "ad"
            } else holder.itemView.findViewById<TextView>(R.id.tvTeamHome).text.toString()
        }
    }

    @Test
    fun adRowSitsAtItsPositionAndRowsMapOneToOneWithoutAds() {
        val wrapper = app.adController!!
        // Position 2 puts the ad after two matches, so three items give four rows.
        assertEquals(listOf("Heim 1", "Heim 2", "ad", "Heim 3"), rows(MatchItemAdapter(items, wrapper, AppConfig.squareFeedNews, 2, true)))
        assertEquals(listOf("Heim 1", "Heim 2", "Heim 3"), rows(MatchItemAdapter(items, wrapper, AppConfig.squareFeedNews, 2, false)))
    }
}
