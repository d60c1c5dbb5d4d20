/*
 * Wraps the app's default SharedPreferences in typed properties. Each getter reads one key and
 * falls back to a fixed default when nothing was stored. Each setter writes the new value under
 * the same key. The store holds list visibility switches, push switches per source, reader
 * options, last-update values, one-time dialog flags and ad-free purchase flags. Since every Prefs
 * built from a Context reads the same default store, a value written through one instance is seen
 * by the others. NotificationService reads the push switches on each incoming message.
 */
package de.sytevia.tifosi

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class Prefs(context: Context) {
    /**
     * Public, so callers can use the store directly. It is looked up once for each Prefs instance.
     */
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    // keys
    private val bvbVisibilityKey = "bvb_visibility"
    /**
     * These key strings are what persists on the device. Renaming one makes its property fall back
     * to its default and leaves the old stored value unread.
     */
    private val schwatzgelbVisibilityKey = "schwatzgelb_visibility"
    private val anygivenweekendVisibilityKey = "anygivenweekend_visibility"
    private val reviersportVisibilityKey = "reviersport_visibility"
    private val kickerVisibilityKey = "kicker_visibility"

    private val bvbNotificationsKey = "bvb_notifications"
    private val schwatzgelbNotificationsKey = "schwatzgelb_notifications"
    private val anygivenweekendNotificationsKey = "anygivenweekend_notifications"
    private val reviersportNotificationsKey = "reviersport_notifications"
    private val kickerNotificationsKey = "kicker_notifications"
    private val useExternalBrowserKey = "use_external_browser"
    /**
     * These two are keys despite lacking the Key suffix: analytics backs allowAnalytics and
     * newsPictures backs loadNewsPictures.
     */
    private val analytics = "analytics"
    private val newsPictures = "news_pictures"
    private val lastAdImpressionKey = "last_ad_impression"
    private val lastUpdateInstaKey = "last_update_insta"
    private val lastUpdateTwitterKey = "last_update_twitter"
    private val lastUpdateFacebookKey = "last_update_facebook"
    private val lastUpdateYoutubeKey = "last_update_youtube"
    private val purchasedNoAdsLifetimeKey = "purchased_no_ads_lifetime"
    private val activeNoAdsSubscriptionKey = "active_no_ads_subscription"
    private val iapDialogShownKey = "iap_dialog_shown"
    private val filterDialogShownKey = "filter_dialog_shown"
    private val lastUpdateLeagueNewsKey = "last_update_league_news"
    private val lastUpdateHighlightsKey = "last_update_highlights"
    private val highlightsDialogShownKey = "highlights_dialog_shown"
    private val leagueNewsDialogShownKey = "league_news_dialog_shown"

    // setters and getters
    var bVBVisibility: Boolean
        get() = prefs.getBoolean(bvbVisibilityKey, true)
        set(bvbVisibility) {
            // apply() updates the in-memory store at once, so a following get sees the new value.
            // The disk write happens in the background and reports no failure. All setters below
            // work the same way.
            prefs.edit().putBoolean(bvbVisibilityKey, bvbVisibility).apply()
        }

    var schwatzgelbVisibility: Boolean
        get() = prefs.getBoolean(schwatzgelbVisibilityKey, true)
        set(schwatzgelbVisibility) {
            prefs.edit().putBoolean(schwatzgelbVisibilityKey, schwatzgelbVisibility).apply()
        }

    var anyGivenWeekendVisibility: Boolean
        get() = prefs.getBoolean(anygivenweekendVisibilityKey, true)
        set(anygivenweekendVisibility) {
            prefs.edit().putBoolean(anygivenweekendVisibilityKey, anygivenweekendVisibility).apply()
        }

    var kickerVisibility: Boolean
        get() = prefs.getBoolean(kickerVisibilityKey, true)
        set(kickerVisibility) {
            prefs.edit().putBoolean(kickerVisibilityKey, kickerVisibility).apply()
        }

    var reviersportVisibility: Boolean
        get() = prefs.getBoolean(reviersportVisibilityKey, true)
        set(reviersportVisibility) {
            prefs.edit().putBoolean(reviersportVisibilityKey, reviersportVisibility).apply()
        }

    /**
     * The push switches are read on each message, so a change applies from the next message on.
     */
    var bVBNotifications: Boolean
        get() = prefs.getBoolean(bvbNotificationsKey, true)
        set(bvbNotifications) {
            prefs.edit().putBoolean(bvbNotificationsKey, bvbNotifications).apply()
        }

    var schwatzgelbNotifications: Boolean
        get() = prefs.getBoolean(schwatzgelbNotificationsKey, true)
        set(schwatzgelbNotifications) {
            prefs.edit().putBoolean(schwatzgelbNotificationsKey, schwatzgelbNotifications).apply()
        }

    /**
     * Unlike the bVB, schwatzgelb and reviersport switches, this one and kickerNotifications
     * default to false, so those sources stay silent until switched on.
     */
    var anyGivenWeekendNotifications: Boolean
        get() = prefs.getBoolean(anygivenweekendNotificationsKey, false)
        set(anygivenweekendNotifications) {
            prefs.edit().putBoolean(anygivenweekendNotificationsKey, anygivenweekendNotifications).apply()
        }

    var kickerNotifications: Boolean
        get() = prefs.getBoolean(kickerNotificationsKey, false)
        set(kickerNotifications) {
            prefs.edit().putBoolean(kickerNotificationsKey, kickerNotifications).apply()
        }

    var reviersportNotifications: Boolean
        get() = prefs.getBoolean(reviersportNotificationsKey, true)
        set(reviersportNotifications) {
            prefs.edit().putBoolean(reviersportNotificationsKey, reviersportNotifications).apply()
        }

    /**
     * Defaults to false, while allowAnalytics and loadNewsPictures below default to true.
     */
    var useExternalBrowser: Boolean
        get() = prefs.getBoolean(useExternalBrowserKey, false)
        set(useExternalBrowser) {
            prefs.edit().putBoolean(useExternalBrowserKey, useExternalBrowser).apply()
        }

    var allowAnalytics: Boolean
        get() = prefs.getBoolean(analytics, true)
        set(allow) {
            prefs.edit().putBoolean(analytics, allow).apply()
        }

    var loadNewsPictures: Boolean
        get() = prefs.getBoolean(newsPictures, true)
        set(load) {
            prefs.edit().putBoolean(newsPictures, load).apply()
        }

    /**
     * Long values default to 0 when never written; a stored 0 cannot be told apart from that.
     */
    var lastAdImpression: Long
        get() = prefs.getLong(lastAdImpressionKey, 0)
        set(lastImpression) {
            prefs.edit().putLong(lastAdImpressionKey, lastImpression).apply()
        }

    /**
     * Each feed keeps its own last-update value, so writing one leaves the others unchanged.
     */
    var lastUpdateInsta: Long
        get() = prefs.getLong(lastUpdateInstaKey, 0)
        set(lastUpdateInsta) {
            prefs.edit().putLong(lastUpdateInstaKey, lastUpdateInsta).apply()
        }

    var lastUpdateTwitter: Long
        get() = prefs.getLong(lastUpdateTwitterKey, 0)
        set(lastUpdateTwitter) {
            prefs.edit().putLong(lastUpdateTwitterKey, lastUpdateTwitter).apply()
        }

    var lastUpdateFacebook: Long
        get() = prefs.getLong(lastUpdateFacebookKey, 0)
        set(lastUpdateFacebook) {
            prefs.edit().putLong(lastUpdateFacebookKey, lastUpdateFacebook).apply()
        }

    var lastUpdateYoutube: Long
        get() = prefs.getLong(lastUpdateYoutubeKey, 0)
        set(lastUpdateYoutube) {
            prefs.edit().putLong(lastUpdateYoutubeKey, lastUpdateYoutube).apply()
        }

    /**
     * The dialog flags start as false. This class never resets one once it is set to true.
     */
    var iapDialogShown: Boolean
        get() = prefs.getBoolean(iapDialogShownKey, false)
        set(iapDialogShown) {
            prefs.edit().putBoolean(iapDialogShownKey, iapDialogShown).apply()
        }

    var filterDialogShown: Boolean
        get() = prefs.getBoolean(filterDialogShownKey, false)
        set(filterDialogShown) {
            prefs.edit().putBoolean(filterDialogShownKey, filterDialogShown).apply()
        }

    /**
     * League news and highlights each have a separate last-update value, with the same 0 default.
     */
    var lastUpdateLeagueNews: Long
        get() = prefs.getLong(lastUpdateLeagueNewsKey, 0)
        set(news) {
            prefs.edit().putLong(lastUpdateLeagueNewsKey, news).apply()
        }

    var lastUpdateHighlights: Long
        get() = prefs.getLong(lastUpdateHighlightsKey, 0)
        set(highlights) {
            prefs.edit().putLong(lastUpdateHighlightsKey, highlights).apply()
        }

    var highlightsDialogShown: Boolean
        get() = prefs.getBoolean(highlightsDialogShownKey, false)
        set(shown) {
            prefs.edit().putBoolean(highlightsDialogShownKey, shown).apply()
        }

    var leagueNewsDialogShown: Boolean
        get() = prefs.getBoolean(leagueNewsDialogShownKey, false)
        set(shown) {
            prefs.edit().putBoolean(leagueNewsDialogShownKey, shown).apply()
        }

    /**
     * The lifetime purchase and the active subscription are kept as two separate flags, both false
     * by default. This class does not combine them.
     */
    var purchasedLifetimeNoAds: Boolean
        get() = prefs.getBoolean(purchasedNoAdsLifetimeKey, false)
        set(purchased) {
            prefs.edit().putBoolean(purchasedNoAdsLifetimeKey, purchased).apply()
        }

    /**
     * Writes only its own key, so setting false here leaves purchasedLifetimeNoAds as it was.
     */
    var activeSubscriptionNoAds: Boolean
        get() = prefs.getBoolean(activeNoAdsSubscriptionKey, false)
        set(purchased) {
            prefs.edit().putBoolean(activeNoAdsSubscriptionKey, purchased).apply()
        }
}
