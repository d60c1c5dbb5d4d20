/*
 * Fetches JSON over HTTP with URL.readText and maps it with Gson to table rows, match items, the
 * current matchday or that matchday's matches. Every method blocks until the whole response is
 * read, so callers must run them off the main thread. table and matches turn any failure into an
 * empty list, while currentMatchday and getMatchesForMatchday let network and parse exceptions
 * reach the caller.
 */
package de.sytevia.tifosi.network

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.model.MatchItem
import de.sytevia.tifosi.model.TableItem
import de.sytevia.tifosi.model.openligadb.Group
import de.sytevia.tifosi.model.openligadb.Match

import java.net.URL

class Request {
    companion object {

        fun table(url: String): List<TableItem> {
            return try {
                // An anonymous TypeToken subclass keeps the generic List<TableItem> type that Gson
                // needs, since a plain class literal would lose the element type.
                val list = object : TypeToken<List<TableItem>>() {}.type
                GsonBuilder().create().fromJson<List<TableItem>>(URL(url).readText(), list)
            } catch (e: Exception) {
                ArrayList<TableItem>()
            }
        }

        fun matches(url: String): List<MatchItem> {
            return try {
                val list = object : TypeToken<List<MatchItem>>() {}.type
                GsonBuilder().create().fromJson<List<MatchItem>>(URL(url).readText(), list)

            } catch (e: Exception) {
                ArrayList<MatchItem>()
            }
        }

        val currentMatchday: Int
            get() {
                val type = object : TypeToken<Group>() {}.type
                return GsonBuilder().create().fromJson<Group>(URL("https://www.openligadb.de/api/getcurrentgroup/${AppConfig.openDbLeague}").readText(), type).matchday
            }

        fun getMatchesForMatchday(matchday: Int): List<Match> {
            val type = object : TypeToken<List<Match>>() {}.type
            return GsonBuilder().create().fromJson<List<Match>>(URL("https://www.openligadb.de/api/getmatchdata/${AppConfig.openDbLeague}/${AppConfig.openDbSeason}/$matchday").readText(), type)
        }
    }
}
