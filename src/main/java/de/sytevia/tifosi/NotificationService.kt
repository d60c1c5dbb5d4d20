/*
 * Handles incoming push messages. The data map holds a source and a title, and the source is
 * compared with five string resources. On a match, if the user's push switch for that source in
 * Prefs is on, a fixed id for that source goes into notificationId and createNotification posts
 * the notification under that id. Messages with any other source, or with no source, are dropped.
 */
package de.sytevia.tifosi

import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import de.sytevia.tifosi.util.NotificationUtils

class NotificationService : FirebaseMessagingService() {
    /**
     * Set just before each createNotification call and read inside it. Because a source always
     * gets the same id, a new message from that source replaces its notification that is still
     * showing.
     */
    private var notificationId = 0
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // A missing key gives null; a null source equals no resource string, so nothing is shown.
        val source = remoteMessage.data["key-source"]
        val title = remoteMessage.data["key-title"]
        if (source == getString(R.string.pref_push_bvb)) {
            if (Prefs(applicationContext).bVBNotifications) {
                notificationId = 1909302
                createNotification(source, title)
            }
        } else if (source == getString(R.string.pref_push_schwatzgelb)) {
            if (Prefs(applicationContext).schwatzgelbNotifications) {
                notificationId = 1909304
                createNotification(source, title)
            }
        } else if (source == getString(R.string.pref_push_anygivenweekend)) {
            if (Prefs(applicationContext).anyGivenWeekendNotifications) {
                notificationId = 1909305
                createNotification(source, title)
            }
        } else if (source == getString(R.string.pref_push_kicker)) {
            if (Prefs(applicationContext).kickerNotifications) {
                notificationId = 1909306
                createNotification(source, title)
            }
        } else if (source == getString(R.string.pref_push_reviersport)) {
            if (Prefs(applicationContext).reviersportNotifications) {
                notificationId = 1909307
                createNotification(source, title)
            }
        }
    }

    private fun createNotification(source: String?, title: String?) {
        val notificationBuilder = NotificationUtils.getAndroidChannelNotification(applicationContext, title, source)
        NotificationManagerCompat.from(this).notify(notificationId, notificationBuilder.build())
    }
}
