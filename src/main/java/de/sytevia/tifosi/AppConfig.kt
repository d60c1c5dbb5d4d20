/*
 * Holds the fixed settings of one club build together with companion functions that turn stored
 * preferences into ad placements, push topic subscriptions and lists of news sources. Preferences
 * are read and written through Prefs(context) at each access. The five news sources share one
 * index order (bvb, reviersport, schwatzgelb, anygivenweekend, kicker) across the array, list and
 * setter functions, so an index taken from one matches the others. setSourceVisibilityState only
 * stores flags, and Firebase topics follow them only once subscribeToChannels runs.
 */
package de.sytevia.tifosi

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.PlacementSize

class AppConfig {

    companion object {
        // General app configuration
        const val appId = "bvb"

        const val team = "Dortmund"

        // OpenLigaDB setup
        const val openDbLeague = "bl1"
        const val openDbSeason = "2022"

        // URLs for additional informations
        var livetickerUrl = "https://www.bvb.de/Spiele/Live/"
        const val privacyUrl = "http://www.appvendor.example/datenschutzerklaerung.htm"
        const val imprintUrl = "http://www.appmaker.example/bvb-app/impressum.htm"

        // Defines how often interstitial should be shown
        const val interstitialFrequency = -3

        const val tvId = "tvbuli"

        // AddApptr setup
        var interstitial : Int = -1
        var squareFeedNews : Int = -1
        var squareFeedInsta : Int = -1
        var squareFeedYoutube: Int = -1
        var squareFeedFacebook: Int = -1
        var squareFeedTwitter: Int = -1
        var bannerMatchesProfis: Int = -1
        var bannerTableProfis: Int = -1
        var squareFeedLeagueNews: Int = -1
        var squareFeedHighlights: Int = -1

        const val tabelleProfis = "http://www.appmaker.example/fortuna-duesseldorf-app/json/tabelle_1liga.json"
        const val tabelleZwote = ""

        const val matchesProfis = ""
        const val matchesZwote = ""

        const val leagueId = "liga1"

        /**
         * With showAds false it returns at once and all fields keep their current values.
         * Otherwise it creates ten placements: one fullscreen, seven 300x250 in-feed and two
         * 320x53 banners. A second call overwrites the stored ids with whatever the new calls
         * return.
         */
        fun createBannerPlacements(showAds: Boolean) {
            if (!showAds)
                return
            interstitial = AATKit.createPlacement("fullscreen", PlacementSize.Fullscreen)
            squareFeedNews = AATKit.createPlacement("InFeedNews", PlacementSize.Banner300x250)
            squareFeedInsta = AATKit.createPlacement("InFeedInsta", PlacementSize.Banner300x250)
            squareFeedTwitter = AATKit.createPlacement("InFeedTwitter", PlacementSize.Banner300x250)
            squareFeedYoutube = AATKit.createPlacement("InFeedYoutube", PlacementSize.Banner300x250)
            squareFeedFacebook = AATKit.createPlacement("InFeedFacebook", PlacementSize.Banner300x250)
            bannerTableProfis = AATKit.createPlacement("BannerTableProfis", PlacementSize.Banner320x53)
            bannerMatchesProfis = AATKit.createPlacement("BannerMatchesProfis", PlacementSize.Banner320x53)
            squareFeedLeagueNews = AATKit.createPlacement("InFeedLigaNews", PlacementSize.Banner300x250)
            squareFeedHighlights = AATKit.createPlacement("InFeedTorschau", PlacementSize.Banner300x250)
        }

        /**
         * Each of the five notification flags maps to one topic: a true flag subscribes and a
         * false one unsubscribes. Every call therefore sets all five topics from the current flags
         * and can be rerun after any preference change.
         */
        fun subscribeToChannels(context: Context) {

            if (Prefs(context).bVBNotifications) {
                FirebaseMessaging.getInstance().subscribeToTopic("bvb.de_new")
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("bvb.de_new")
            }
            if (Prefs(context).schwatzgelbNotifications) {
                FirebaseMessaging.getInstance().subscribeToTopic("schwatzgelb.de_new")
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("schwatzgelb.de_new")
            }
            if (Prefs(context).anyGivenWeekendNotifications) {
                FirebaseMessaging.getInstance().subscribeToTopic("anygivenweekend_new")
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("anygivenweekend_new")
            }
            if (Prefs(context).kickerNotifications) {
                FirebaseMessaging.getInstance().subscribeToTopic("kicker_new")
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("kicker_new")
            }
            if (Prefs(context).reviersportNotifications) {
                FirebaseMessaging.getInstance().subscribeToTopic("reviersport_new")
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("reviersport_new")
            }

        }

        fun getAllSourcesAsArray(context: Context): Array<String> {

            // The slot order here must match getSourcesEnabledStateAsArray and the branches of
            // setSourceVisibilityState. For example, index 1 is reviersport in all three, so the
            // label at index 1 pairs with the enabled state at index 1.
            var s = Array(5) { "" }
            s[0] = context.getString(R.string.pref_push_bvb)
            s[1] = context.getString(R.string.pref_push_reviersport)
            s[2] = context.getString(R.string.pref_push_schwatzgelb)
            s[3] = context.getString(R.string.pref_push_anygivenweekend)
            s[4] = context.getString(R.string.pref_push_kicker)
            return s

        }

        fun getSourcesEnabledStateAsArray(context: Context): BooleanArray {

            // The initial true is overwritten in all five slots, so the result reflects only the
            // stored visibility flags.
            var s = BooleanArray(5) { true }
            s[0] = Prefs(context).bVBVisibility
            s[1] = Prefs(context).reviersportVisibility
            s[2] = Prefs(context).schwatzgelbVisibility
            s[3] = Prefs(context).anyGivenWeekendVisibility
            s[4] = Prefs(context).kickerVisibility
            return s

        }

        /**
         * A null context yields an empty list. Otherwise only visible sources are added, in the
         * shared order, so indices shift. With only reviersport and kicker visible, the result is
         * their two labels at positions 0 and 1.
         */
        fun getEnabledSources(context: Context?): ArrayList<String> {

            var a = ArrayList<String>()
            if (context == null)
                return a
            if (Prefs(context).bVBVisibility)
                a.add(context.getString(R.string.pref_push_bvb))
            if (Prefs(context).reviersportVisibility)
                a.add(context.getString(R.string.pref_push_reviersport))
            if (Prefs(context).schwatzgelbVisibility)
                a.add(context.getString(R.string.pref_push_schwatzgelb))
            if (Prefs(context).anyGivenWeekendVisibility)
                a.add(context.getString(R.string.pref_push_anygivenweekend))
            if (Prefs(context).kickerVisibility)
                a.add(context.getString(R.string.pref_push_kicker))
            return a

        }

        /**
         * A which outside 0 to 4 matches no branch and changes nothing. Each branch sets the
         * notification flag equal to the visibility flag, so hiding a source also disables its
         * push flag. The topic itself changes only when subscribeToChannels is next called.
         */
        fun setSourceVisibilityState(context: Context, which: Int, checked: Boolean) {

            when(which) {
                0 -> { Prefs(context).bVBVisibility = checked
                    Prefs(context).bVBNotifications = checked}
                1 -> { Prefs(context).reviersportVisibility = checked
                    Prefs(context).reviersportNotifications = checked}
                2 -> { Prefs(context).schwatzgelbVisibility = checked
                    Prefs(context).schwatzgelbNotifications = checked}
                3 -> { Prefs(context).anyGivenWeekendVisibility = checked
                    Prefs(context).anyGivenWeekendNotifications = checked}
                4 -> { Prefs(context).kickerVisibility = checked
                    Prefs(context).kickerNotifications = checked}
            }

        }

    }

}
