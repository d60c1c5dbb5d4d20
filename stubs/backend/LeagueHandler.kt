/*
 * Stand-in for OpenLigaDB's API (the current matchday and a matchday's matches of the Bundesliga
 * season 2022) and for the club's table JSON server, answering from bl1_2022.json and
 * tabelle_1liga.json.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

class LeagueHandler : HttpHandler {
    private val matchdayPath = Regex("/api/getmatchdata/bl1/2022/(\\d+)")

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val matchday = matchdayPath.matchEntire(path)?.groupValues?.get(1)?.toInt()
        when {
            path == "/api/getcurrentgroup/bl1" -> BackendServer.answer(exchange, 200, currentGroup().toString())
            matchday != null -> BackendServer.answer(exchange, 200, matchesOf(matchday).toString())
            path.endsWith("tabelle_1liga.json") -> BackendServer.answer(exchange, 200, BackendServer.data("tabelle_1liga.json"))
            else -> BackendServer.answer(exchange, 404, "{}")
        }
    }

    private fun matches(): List<JsonObject> =
        JsonParser.parseString(BackendServer.data("bl1_2022.json")).asJsonArray.map { it.asJsonObject }

    private fun groupOf(match: JsonObject): JsonObject = match.getAsJsonObject("Group")

    /** The group of the first matchday that still has an unfinished match, else the last one. */
    private fun currentGroup(): JsonObject {
        val byMatchday = matches().sortedBy { groupOf(it).get("GroupOrderID").asInt }
        val open = byMatchday.firstOrNull { !it.get("MatchIsFinished").asBoolean } ?: byMatchday.last()
        return groupOf(open)
    }

    private fun matchesOf(matchday: Int): JsonArray {
        val answer = JsonArray()
        matches().filter { groupOf(it).get("GroupOrderID").asInt == matchday }.forEach { answer.add(it) }
        return answer
    }
}
