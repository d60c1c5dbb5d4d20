/*
 * Checks that AppConfig's source helpers share one index order across the source list, the enabled
 * list and the visibility array. It also covers the per-source push settings, which
 * setSourceVisibilityState switches together with visibility.
 */
package de.sytevia.tifosi

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigSourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Index i in this list is index i in every helper, so a shift in one helper's order breaks the
     * equality checks below.
     */
    private val all = listOf("bvb.de", "reviersport.de", "schwatzgelb.de", "anygivenweekend.de", "kicker.de")
    private fun pushStates() = Prefs(context).run {
        listOf(bVBNotifications, reviersportNotifications, schwatzgelbNotifications, anyGivenWeekendNotifications, kickerNotifications)
    }

    @Test
    fun sourceIndexesShareOneOrderAcrossAllHelpers() {
        assertEquals(all, AppConfig.getAllSourcesAsArray(context).toList())
        assertEquals(all, AppConfig.getEnabledSources(context))
        assertEquals(emptyList<String>(), AppConfig.getEnabledSources(null))

        // Default push states: the first three sources are on, and anygivenweekend.de and
        // kicker.de are off.
        val defaults = listOf(true, true, true, false, false)
        for (i in all.indices) {
            // Clearing the preferences gives each index the same defaults to start from.
            Prefs(context).prefs.edit().clear().commit()
            AppConfig.setSourceVisibilityState(context, i, false)
            assertArrayEquals(BooleanArray(5) { it != i }, AppConfig.getSourcesEnabledStateAsArray(context))
            assertEquals(all.filterIndexed { j, _ -> j != i }, AppConfig.getEnabledSources(context))
            // Hiding a source also turns its push off. Showing it turns push on, even for indexes
            // 3 and 4, whose default is off.
            assertEquals(defaults.mapIndexed { j, on -> on && j != i }, pushStates())
            AppConfig.setSourceVisibilityState(context, i, true)
            assertEquals(all, AppConfig.getEnabledSources(context))
            assertEquals(defaults.mapIndexed { j, on -> on || j == i }, pushStates())
        }

        Prefs(context).prefs.edit().clear().commit()
        // Indexes 5 and -1 lie outside 0..4; they must change nothing and must not throw.
        AppConfig.setSourceVisibilityState(context, 5, false)
        AppConfig.setSourceVisibilityState(context, -1, false)
        assertEquals(all, AppConfig.getEnabledSources(context))
        assertEquals(defaults, pushStates())
    }
}
