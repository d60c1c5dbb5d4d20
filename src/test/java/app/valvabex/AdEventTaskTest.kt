/*
 * Registers three ad sessions and runs AdEventTask subclasses that target two of them. The test
 * checks the state strings each session's publisher collects and the state the shared listener
 * ends with. A checked task publishes only when its state differs in content from the listener's
 * current state.
 */
package app.valvabex

import android.os.Looper
import com.iab.omid.library.pubnativenet.adsession.a_2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import session.AdSessionRegistry
import tasks.TaskListener
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdEventTaskTest {
    /**
     * Waits up to 10 s for the task's background work, then drains the main looper so its
     * main-thread completion runs before the assertions.
     */
    private fun run(task: AdEventTask) {
        task.execute()
        task.get(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tasksPublishStateToNamedSessions() {
        val sessions = listOf("one", "two", "other").map { a_2(it).also(AdSessionRegistry.getInstance()::addSession) }
        val ids = hashSetOf("one", "two")
        val listener = object : TaskListener {
            var current: JSONObject? = null
            override fun getState() = current
            override fun setState(state: JSONObject?) { current = state }
        }
        val loaded = JSONObject("""{"loaded":true}""")
        run(AdEventTaskSuccess(listener, ids, loaded, 5))

        val first = JSONObject("""{"view":{"size":[320,50]},"visible":1}""")
        run(AdEventTaskChecked(listener, ids, first, 6))
        // Same content with the keys in another order counts as unchanged, so no "b 7" entry is
        // expected.
        run(AdEventTaskChecked(listener, ids, JSONObject("""{"visible":1,"view":{"size":[320,50]}}"""), 7))
        val changed = JSONObject("""{"visible":1,"view":{"size":[320,250]}}""")
        run(AdEventTaskChecked(listener, ids, changed, 8))

        val expected = listOf("a 5 $loaded", "b 6 $first", "b 8 $changed")
        // The "other" session is not in ids and receives nothing. The listener ends with the last
        // state that changed.
        assertEquals(listOf(expected, expected, emptyList<String>()), sessions.map { it.adSessionStatePublisher.published })
        assertEquals(changed, listener.current)
    }
}
