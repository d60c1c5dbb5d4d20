/*
 * Sets up the high-importance news notification channel and builds notifications for it that
 * reopen MainActivity when tapped. createChannels has to run before notifications from
 * getAndroidChannelNotification are posted, because the builder only names the channel ID.
 */
package de.sytevia.tifosi.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import de.sytevia.tifosi.MainActivity
import de.sytevia.tifosi.R

import java.util.Random

class NotificationUtils {
    companion object {
        private const val ANDROID_CHANNEL_ID = "TIFOSI.NEWS"

        /**
         * NotificationChannel exists only from API 26, so this must be called only on 26 or later.
         */
        fun createChannels(context: Context) {
            // create android channel
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val androidChannel = NotificationChannel(ANDROID_CHANNEL_ID,
                    context.getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_HIGH)
            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(true)
            // Sets whether notification posted to this channel should vibrate.
            androidChannel.enableVibration(true)
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            androidChannel.lightColor = ContextCompat.getColor(context, R.color.hashtag)
            // Public visibility shows the full content on a locked screen.
            androidChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            androidChannel.description = context.getString(R.string.default_notification_channel_id) + " " + "Push Nachrichten"
            notificationManager.createNotificationChannel(androidChannel)
        }

        fun getAndroidChannelNotification(context: Context, title: String?, source: String?):
                NotificationCompat.Builder {
            val resultIntent = Intent(context, MainActivity::class.java)
            // If MainActivity is already in the task, activities above it are closed and it
            // receives the intent through onNewIntent instead of being recreated.
            resultIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            resultIntent.putExtra("notification", true)
            val randomNumber = Random()
            // A random request code from 0 to 3497844 keeps the PendingIntents of separate
            // notifications apart, so FLAG_UPDATE_CURRENT rarely overwrites another one's extras.
            val pending = PendingIntent.getActivity(
                    context,
                    randomNumber.nextInt(3497845),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )

            // The expanded view shows source as its title and title as the body text.
            val style = NotificationCompat.BigTextStyle()
            style.setBigContentTitle(source)
            style.bigText(title)

            // Returns the builder unposted, so callers can add fields and post it; auto-cancel
            // removes the notification on tap.
            return NotificationCompat.Builder(context, ANDROID_CHANNEL_ID)
                    .setStyle(style)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setContentIntent(pending)
                    .setAutoCancel(true)
        }
    }
}
