/*
 * Tests NotificationService.onMessageReceived on a service built and created through Robolectric.
 * A push carries "key-title" and may carry "key-source". An enabled source posts a notification
 * with the source as big title and the title as big text, which opens MainActivity with the
 * "notification" extra. Each source posts under its own id, so a later push from the same source
 * replaces the earlier one. A disabled, unknown or missing source posts nothing.
 */
package de.sytevia.tifosi

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * create() runs onCreate before any message is handed to the service.
     */
    private val service = Robolectric.buildService(NotificationService::class.java).create().get()

    private fun push(source: String?, title: String) {
        val builder = RemoteMessage.Builder("x@gcm.googleapis.com").addData("key-title", title)
        // A null source leaves the key out entirely, which is the missing-source case.
        if (source != null) builder.addData("key-source", source)
        service.onMessageReceived(builder.build())
    }

    @Test
    fun pushOfEnabledSourcePostsNotificationThatOpensMain() {
        push("bvb.de", "Neuer Trainer")
        val notification = shadowOf(manager).getNotification(1909302)
        assertEquals("bvb.de", notification.extras.getString(Notification.EXTRA_TITLE_BIG))
        assertEquals("Neuer Trainer", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // The shadow PendingIntent gives back the intent it wraps, so the test can check its
        // target and extras.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("notification", false))

        push("bvb.de", "Zweite Meldung")
        // Still a single notification, because the second bvb.de push reused the same id.
        assertEquals(1, shadowOf(manager).allNotifications.size)
        assertEquals("Zweite Meldung", shadowOf(manager).getNotification(1909302)
            .extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())

        push("reviersport.de", "Derby")
        // A different source posts under a different id, next to the bvb.de notification.
        assertEquals("reviersport.de", shadowOf(manager).getNotification(1909307).extras.getString(Notification.EXTRA_TITLE_BIG))
    }

    @Test
    fun pushOfDisabledUnknownOrMissingSourcePostsNothing() {
        push("kicker.de", "Tabelle")           // kicker push is off by default
        push("anygivenweekend.de", "Podcast")  // as is anyGivenWeekend
        // schwatzgelb.de pushes are on by default, so this turns them off for the check.
        Prefs(context).schwatzgelbNotifications = false
        push("schwatzgelb.de", "Kommentar")
        push("unbekannt.de", "Etwas")
        push(null, "Ohne Quelle")
        assertEquals(0, shadowOf(manager).allNotifications.size)

        Prefs(context).kickerNotifications = true
        push("kicker.de", "Tabelle")
        // Only the kicker.de notification exists, so none of the earlier pushes left anything
        // behind.
        assertEquals(listOf("kicker.de"), shadowOf(manager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE_BIG) })
        assertTrue(shadowOf(manager).getNotification(1909306) != null)
    }
}
