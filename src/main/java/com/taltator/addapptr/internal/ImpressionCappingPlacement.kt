package com.taltator.addapptr.internal

import android.app.Activity
import android.text.format.DateUtils
import android.util.Log
import com.taltator.addapptr.PlacementSize
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONException

/**
 * A common base class for placements with impression frequency capping.
 */
internal abstract class ImpressionCappingPlacement(name: String, size: PlacementSize, useSingleAdLoader: Boolean, useCaching: Boolean) : Placement(name, size, useSingleAdLoader, useCaching) {

    /**
     * The types of frequency caps applied across different cycles.
     */
    enum class FrequencyCapType {
        NONE,
        SESSION,
        HOURLY,
        DAILY,
        TIME_BETWEEN_IMPRESSIONS
    }

    /**
     * Saved timestamps of every impression from the last day. Used to check if certain
     * cap is reached, calculate time left till reload is allowed, etc. Loaded from shared prefs,
     * registered on impression, saved on pause.
     */
    private val displays = mutableListOf<Long>()

    /**
     * Saved timestamps of every adspace report back to server from the last day. Used to check if
     * adspace frequency cap is reached. Loaded from shared prefs, registered on adspace report to server, saved on pause.
     */
    private val adspaces = mutableListOf<Long>()

    /**
     * The timestamp when this placement was last paused. Used when app resumes - if too much time has passed (>1h) then session counters are reset.
     */
    private var timeWhenPaused: Date? = null

    /**
     * The frequency cap config. If specific cap is 0, it is considered disabled.
     * [minTimeBetweenImpressions] is given in seconds, all other are
     * Int values with number of shows allowed during the cycle.
     */
    private var maxImpressionsPerHour: Int = 0
    private var maxImpressionsPerDay: Int = 0
    private var maxImpressionsPerSession: Int = 0
    private var minTimeBetweenImpressions: Int = 0

    /**
     * The number of displays that took place during the current session. Reset on
     * slow resume, incremented on new display.
     */
    private var impressionsDuringSession: Int = 0

    /**
     * The number of adspace reports to server that took place during the current session. Reset on
     * slow resume, incremented on adspace report to server.
     */
    private var adspacesDuringSession: Int = 0

    val isImpressionFrequencyCapReached: Boolean
        get() = typeOfImpressionCapReached != FrequencyCapType.NONE

    private val isAdspaceFrequencyCapReached: Boolean
        get() = checkTypeOfFrequencyCapReached(adspacesDuringSession, adspaces) != FrequencyCapType.NONE

    private fun onNewImpressionDuringSession() {
        impressionsDuringSession++
    }

    private fun onNewAdspaceDuringSession() {
        adspacesDuringSession++
    }

    val typeOfImpressionCapReached: FrequencyCapType
        get() = checkTypeOfFrequencyCapReached(impressionsDuringSession, displays)

    /**
     * Checks what frequency cap is reached with given counter and timestamps.
     * Useful to check frequency caps for impressions or adspaces depending what arguments are passed.
     * @param numDuringSession number of impressions or adspaces during the session
     * @param list list of timestamps until the moment
     * @return a [FrequencyCapType] describing the specific frequency cap being reached, [FrequencyCapType.NONE] if none is reached
     */
    private fun checkTypeOfFrequencyCapReached(numDuringSession: Int, list: MutableList<Long>): FrequencyCapType {
        // Caps are checked in this order and only the first reached is returned, so a placement
        // over both its session and hourly caps reports SESSION. A limit of 0 skips that check.
        if (maxImpressionsPerSession != 0 && numDuringSession >= maxImpressionsPerSession) {
            return FrequencyCapType.SESSION
        }

        if (maxImpressionsPerHour != 0 && countTimestampsYoungerThan(ONE_HOUR, list) >= maxImpressionsPerHour) {
            return FrequencyCapType.HOURLY
        }

        if (maxImpressionsPerDay != 0 && countTimestampsFromToday(list) >= maxImpressionsPerDay) {
            return FrequencyCapType.DAILY
        }

        // Any impression newer than the minimum gap blocks the next one. For example, with a 30 s
        // gap and a display 10 s ago, the cap is reached.
        if (minTimeBetweenImpressions != 0 && countTimestampsYoungerThan(minTimeBetweenImpressions * 1000, list) > 0) {
            return FrequencyCapType.TIME_BETWEEN_IMPRESSIONS
        }

        return FrequencyCapType.NONE
    }

    override fun applyPlacementConfig(placementConfig: PlacementConfig?) {
        super.applyPlacementConfig(placementConfig)
        if (placementConfig != null) {
            maxImpressionsPerSession = placementConfig.maxImpressionsPerSession
            maxImpressionsPerDay = placementConfig.maxImpressionsPerDay
            maxImpressionsPerHour = placementConfig.maxImpressionsPerHour
            minTimeBetweenImpressions = placementConfig.minTimeBetweenImpressions
        } else {
            maxImpressionsPerSession = 0
            maxImpressionsPerDay = 0
            maxImpressionsPerHour = 0
            minTimeBetweenImpressions = 0
        }
    }

    // region Timing restrictions-

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        val now = Date()
        timeWhenPaused?.let { tp ->
            if (now.time - tp.time > ONE_HOUR) {
                impressionsDuringSession = 0
                adspacesDuringSession = 0
            }
        }
    }

    override fun onPause() {
        super.onPause()
        timeWhenPaused = Date()
        val displayJson = JSONArray(displays)
        val adspaceJson = JSONArray(adspaces)
        SharedPreferencesHelper.write(SHARED_PREFERENCES_PREFIX_DISPLAYS + realName, displayJson.toString())
        SharedPreferencesHelper.write(SHARED_PREFERENCES_PREFIX_ADSPACES + realName, adspaceJson.toString())
    }

    /**
     * Counts how many timestamps are from today.
     * @param list the list items to iterate
     * @return number of timestamps from today in [list]
     */
    private fun countTimestampsFromToday(list: MutableList<Long>): Int {
        var counter = 0
        // Walks from the newest entry and stops at the first one not from today. This relies on
        // the list being in ascending time order, which holds because entries are only appended
        // with the current time or restored in saved order.
        for (i in list.size - 1 downTo 0) {
            // This is the local calendar day, so the daily cap resets at midnight rather than over
            // a rolling 24 hours.
            if (DateUtils.isToday(list[i])) {
                counter++
            } else {
                break
            }
        }
        return counter
    }

    /**
     * Counts how many timestamps are younger than given maximum age.
     * @param maximumAge maximum age in milliseconds
     * @param list the list items to iterate
     * @return number of young timestamps in [list]
     */
    private fun countTimestampsYoungerThan(maximumAge: Int, list: MutableList<Long>): Int {
        val now = Date()
        val test = now.time - maximumAge
        var counter = 0
        // Stops at the first entry that is too old, so older entries are never counted. This is
        // correct only while the list stays sorted oldest first.
        for (i in list.size - 1 downTo 0) {
            if (list[i] >= test) {
                counter++
            } else {
                break
            }
        }
        return counter
    }

    /**
     * Calculates how much time is left before an impression is allowed again, according to the given frequency cap type.
     * All impressions timestamps must be loaded.
     * @return number of milliseconds left
     */
    fun calculateTimeTillReloadAfterFrequencyCap(type: FrequencyCapType): Long {
        val now = Date()

        // SESSION and NONE fall through to the else branch and yield 0.
        val maximumAge: Long = when (type) {
            FrequencyCapType.TIME_BETWEEN_IMPRESSIONS -> (minTimeBetweenImpressions * 1000).toLong()
            FrequencyCapType.HOURLY -> ONE_HOUR.toLong()
            // Waits until the next local midnight plus the margin. For example, at 22:30:00 that
            // is 1.5 h plus 500 ms.
            FrequencyCapType.DAILY -> {
                val cal = Calendar.getInstance()
                cal.time = now
                cal.add(Calendar.DAY_OF_YEAR, 1)
                cal.set(Calendar.HOUR_OF_DAY, 0)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                return cal.time.time - now.time + RELOAD_DELAY_EXTRA_MARGIN
            }
            else -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Cannot calculate time for reload after reaching frequency cap, unhandled cap type: $type")
                }
                return 0
            }
        }
        val expectedOldestTimestamp = now.time - maximumAge
        var returnValue: Long = 0
        // Each match overwrites returnValue, so the last one kept is the oldest timestamp still
        // inside the window; the gap between impressions keeps the newest one. The result is the
        // time until that entry ages out. For example, with an hourly window and that display
        // 20 min ago, it is 40 min plus 500 ms. Only display timestamps are used here, never
        // adspace ones.
        for (i in displays.size - 1 downTo 0) {
            if (displays[i] >= expectedOldestTimestamp) {
                returnValue = displays[i] - expectedOldestTimestamp + RELOAD_DELAY_EXTRA_MARGIN
                if (type == FrequencyCapType.TIME_BETWEEN_IMPRESSIONS) break
            } else {
                break
            }
        }
        return returnValue
    }

    /**
     * A common helper method for initializing [displays] or [adspaces] from shared preferences.
     * Basically it just reads all the saved timestamps from SharedPreferences and fills the list.
     * Also at the time of restoring, any timestamp that is > 1 day old is filtered out.
     * @param listToInit either [displays] or [adspaces] lists
     * @param sharedPrefsKey the SharedPreferences key to be used
     */
    private fun initListFromSharedPreferences(listToInit: MutableList<Long>, sharedPrefsKey: String) {
        // If nothing is saved, the value is null and the list stays empty. Malformed JSON is
        // logged and also leaves the list empty.
        val stringValue = SharedPreferencesHelper.read(sharedPrefsKey + realName, null)
        var jsonArray: JSONArray? = null
        try {
            if (stringValue != null) {
                jsonArray = JSONArray(stringValue)
            }
        } catch (e: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Error reading JSON array: " + e.message)
            }
        }
        if (jsonArray != null) {
            val now = Date()
            val expectedOldestTimestamp = now.time - ONE_DAY
            for (i in 0 until jsonArray.length()) {
                if (!jsonArray.isNull(i)) {
                    // Null entries are skipped. A non-numeric entry reads as 0, and the age check
                    // then drops it.
                    val timestamp = jsonArray.optLong(i)
                    // An entry exactly one day old or older is dropped. Pruning happens only here
                    // on load, so the in-memory lists keep growing until the next restore.
                    if (timestamp > expectedOldestTimestamp) {
                        listToInit.add(timestamp)
                    }
                }
            }
        }
    }

    override fun handleAdShown(ad: Ad) {
        super.handleAdShown(ad)
        onNewImpressionDuringSession()
        onNewDisplay()
    }

    override fun reportAdSpace(): Boolean {
        // Adspace reports share the impression limits but are counted in their own list and
        // counter. When capped, the super call is skipped.
        if (isAdspaceFrequencyCapReached) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Adspace will not be reported- cap reached")
            }
            return false
        }

        // The report is counted before the super call, whatever that call returns.
        onNewAdspaceDuringSession()
        onNewAdspace()

        return super.reportAdSpace()
    }

    private fun onNewDisplay() {
        val now = Date()
        displays.add(now.time)
    }

    private fun onNewAdspace() {
        val now = Date()
        adspaces.add(now.time)
    }

    // endregion

    companion object {
        private const val ONE_DAY = 24 * 60 * 60 * 1000
        private const val ONE_HOUR = 60 * 60 * 1000

        /**
         * Extra margin in milliseconds added to the calculated time till reload.
         */
        private const val RELOAD_DELAY_EXTRA_MARGIN = 500

        private const val SHARED_PREFERENCES_PREFIX_DISPLAYS = "aatkit_placement_"
        private const val SHARED_PREFERENCES_PREFIX_ADSPACES = "aatkit_adspaces_placement_"
    }

    /**
     * This block must stay below the list declarations, because Kotlin runs property initializers
     * and init blocks in declaration order.
     */
    init {
        initListFromSharedPreferences(displays, SHARED_PREFERENCES_PREFIX_DISPLAYS)
        initListFromSharedPreferences(adspaces, SHARED_PREFERENCES_PREFIX_ADSPACES)
    }
}
