/*
 * Checks that Request.table and Request.matches answer with an empty list instead of failing: a
 * real table fetched through the backend has 18 rows, while an empty URL, a missing path and a
 * JSON answer that is not a list all give empty results.
 */
package de.sytevia.tifosi.network

import de.sytevia.tifosi.testing.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestTest {
    @Test
    fun tableAndMatchesGiveEmptyListOnAnyFailure() {
        Backend.start()
        assertEquals(18, Request.table("http://www.football-app.example/json/tabelle_1liga.json").size)
        // no URL, an HTTP error, an answer that is no list
        for (url in listOf("", "http://www.football-app.example/json/missing", "https://www.openligadb.de/api/getcurrentgroup/bl1")) {
            assertTrue(url, Request.table(url).isEmpty())
            assertTrue(url, Request.matches(url).isEmpty())
        }
    }
}
