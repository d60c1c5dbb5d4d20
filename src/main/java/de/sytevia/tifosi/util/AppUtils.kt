/*
 * Stateless helpers for the UI: date formatting, hashtag coloring, de-duplicating news by title,
 * connectivity, a feedback email, and the checks for showing ads and reloading data. The ad checks
 * read purchase flags and the last impression time from Prefs.
 */
package de.sytevia.tifosi.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.amazonaws.amplify.generated.graphql.GetNewsItemsForAppIdQuery

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.Prefs
import de.sytevia.tifosi.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AppUtils {
    companion object {
        /**
         * Takes epoch seconds; the 1000L factor widens to Long first, since an Int like
         * 1,700,000,000 times 1000 would overflow.
         */
        fun getDateTimeFromTimestamp(timestamp: Int): String {
            return String.format("%s Uhr", SimpleDateFormat("dd. MMM - HH:mm", Locale.getDefault()).format(Date(timestamp * 1000L)))
        }

        /**
         * Colors each run from a # up to the next space or the string end, e.g. in "go #team now"
         * indices 3 to 8, which is "#team". Null or empty input gives an empty SpannableString.
         */
        fun colorText(s: String?, context: Context): SpannableString {
            return if (!TextUtils.isEmpty(s) && s != null) {
                val spanString = SpannableString(s)
                var index = s.indexOf("#", 0)
                while (index != -1) {
                    val nextSpace = if (s.indexOf(" ", index + 1) != -1) s.indexOf(" ", index + 1) else s.length
                    colorSpannable(context, spanString, index, nextSpace)
                    index = s.indexOf("#", index + 1)
                }
                spanString
            } else {
                SpannableString("")
            }
        }

        private fun colorSpannable(context: Context, s: Spannable, start: Int, end: Int) {
            val color = ForegroundColorSpan(ContextCompat.getColor(context, R.color.hashtag))
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span uncolored.
            s.setSpan(color, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Keeps the first item for each title in input order and drops later ones with the same
         * title. A null list throws, and so does an item with a null title, through the !!
         * operators.
         */
        fun removeDuplicates(items: List<GetNewsItemsForAppIdQuery.GetNewsItemsForAppId>?): MutableList<GetNewsItemsForAppIdQuery.GetNewsItemsForAppId> {
            val titles = ArrayList<String?>()
            val filteredItems = ArrayList<GetNewsItemsForAppIdQuery.GetNewsItemsForAppId>()

            for (item in items!!) {
                if (!titles.contains(item.title())) {
                    titles.add(item.title()!!)
                    filteredItems.add(item)
                }
            }

            return filteredItems
        }

        fun internetConnectionAvailable(context: Context): Boolean {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null activeNetworkInfo means there is no default network, so this reports offline.
            val activeNetwork = connMgr.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        }

        fun createFeedbackEmailTemplate(activity: Activity) {
            val email = activity.resources.getString(R.string.feedback_email_address)
            val subject = activity.resources.getString(R.string.feedback_subject)
            // This string is a format whose three slots get, in order, the app version, device
            // model and OS release.
            val message = activity.resources.getString(R.string.feedback_debug_info)
            var version = ""
            try {
                val pInfo: PackageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                version = pInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            val deviceModel = Build.MODEL
            val deviceOSVersion = Build.VERSION.RELEASE
            val body = String.format(message, version, deviceModel, deviceOSVersion)

            composeMail(activity, email, subject, body)
        }

        private fun composeMail(mainActivity: Activity, addresses: String, subject: String, message: String) {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto: $addresses")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(addresses))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, message)
            mainActivity.startActivity(Intent.createChooser(intent, "Wähle einen E-Mail Client:"))
        }

        fun shouldShowAd(context: Context): Boolean {
            return if (adsEnabled(context)) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.HOUR, AppConfig.interstitialFrequency)
                val threeHours = calendar.time.time

                // threeHours is now plus AppConfig.interstitialFrequency hours in epoch
                // milliseconds; an ad shows when the last impression is before it and a network is
                // up, and the network is checked only after the time test passes.
                Prefs(context).lastAdImpression < threeHours && internetConnectionAvailable(context)
            } else {
                false
            }
        }

        fun adsEnabled(context: Context?): Boolean {
            return if (context == null) {
                false
            } else {
                !Prefs(context).purchasedLifetimeNoAds && !Prefs(context).activeSubscriptionNoAds
            }
        }

        /**
         * True when the timestamp, in epoch milliseconds, is over an hour old: updated at 12:00
         * and checked at 13:30 gives a 12:30 cutoff, so it reloads.
         */
        fun shouldUpdate(lastUpdateTimestamp: Long): Boolean {
            val cal = Calendar.getInstance()
            cal.add(Calendar.HOUR, -1)

            return lastUpdateTimestamp < cal.time.time
        }
    }
}
