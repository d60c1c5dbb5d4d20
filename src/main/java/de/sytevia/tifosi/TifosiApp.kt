/*
 * Sets up the app process at start. It creates the ad delegate, initialises AATKit with it and
 * creates banner placements depending on whether ads are enabled. A background thread then fills
 * the shared match and table lists in RequestData. On Android O and later, notification channels
 * are created. The companion's setTickerUrl reads matchesProfis and points AppConfig.livetickerUrl
 * at the next match's ticker, or at a fixed fallback.
 */
package de.sytevia.tifosi

import android.app.Application
import android.os.Build
import android.text.format.DateUtils

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AdNetwork

import de.sytevia.tifosi.ads.AATKitWrapper
import de.sytevia.tifosi.model.MatchItem
import de.sytevia.tifosi.network.Request
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.util.AppUtils
import de.sytevia.tifosi.util.NotificationUtils

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.concurrent.thread

class TifosiApp : Application() {
    /**
     * Null until onCreate runs. It is the same object AATKit gets as delegate.
     */
    var adController: AATKitWrapper? = null

    override fun onCreate() {
        super.onCreate()

        adController = AATKitWrapper(this)
        val configuration = AATKitConfiguration(this)
        // Must be set before AATKit.init, which takes the configuration.
        configuration.delegate = adController
        AATKit.init(configuration)
        AATKit.setNetworkEnabled(AdNetwork.SMARTAD, true)

        AppConfig.createBannerPlacements(AppUtils.adsEnabled(this))

        // Returns at once, while the lists fill later on the background thread.
        fetchData()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // notification channels exist only on API 26+
            NotificationUtils.createChannels(this)
        }
    }

    private fun fetchData() {
        // get matches and table
        thread(start = true) {
            // addAll appends, so each call adds one request's results to the list. The four
            // requests run one after another.
            RequestData.matchesProfis.addAll(Request.matches(AppConfig.matchesProfis))
            RequestData.matchesZwote.addAll(Request.matches(AppConfig.matchesZwote))
            RequestData.tableProfis.addAll(Request.table("http://www.football-app.example/json/tabelle_1liga.json"))
            RequestData.tableZwote.addAll(Request.table(AppConfig.tabelleZwote))
        }
    }

    companion object {
        fun setTickerUrl() {
            val list: List<MatchItem> = RequestData.matchesProfis
            val posNextMatch: Int = findNextMatch(list)
            // -1 means no entry qualified, for instance when the list is empty because the fetch
            // has not added anything yet.
            if (posNextMatch > -1) {
                AppConfig.livetickerUrl = list[posNextMatch].ticker
            } else {
                AppConfig.livetickerUrl = "https://www.sport1.de/eishockey/del/live-ticker"
            }
        }

        private fun findNextMatch(list: List<MatchItem>): Int {
            var posNextMatch = -1
            var i = 0
            val count = list.size
            // Takes the first entry in list order that is dated today or still has the unplayed
            // result -:-. For example, results 2:1, 0:0, -:- give index 2, unless one of the first
            // two entries is dated today.
            while (i < count) {
                // a match played today counts as the next match
                if (isToday(list[i].datum)) {
                    posNextMatch = i
                    break
                }
                // otherwise find next match that has not yet been played: -:-
                if ("-:-" == list[i].ergebnis) {
                    posNextMatch = i
                    break
                }
                i++
            }
            return posNextMatch
        }

        private fun isToday(dateString: String): Boolean {
            var today = false
            try {
                // A fresh formatter per call, so no SimpleDateFormat is shared between threads. A
                // string not in this pattern throws, and the catch leaves the result false.
                val df = SimpleDateFormat("dd.MM-yyyy HH:mm", Locale.getDefault())
                val matchDate = df.parse(dateString)
                if (DateUtils.isToday(matchDate.time)) {
                    today = true
                }
            } catch (e: Exception) {
                // parsing failed
            }
            return today
        }
    }
}
