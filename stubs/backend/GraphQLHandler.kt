/*
 * Stand-in for the AppSync GraphQL backend: answers the get…ItemsForAppId queries from the data
 * file (by default feeds.json; the system property backend.graphql names another one), with the
 * items of the asked app_id and only the fields the query selects.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

class GraphQLHandler : HttpHandler {
    /** One root field with an app_id argument (a variable or a string) and a flat selection. */
    private val shape = Regex("""\{\s*(\w+)\s*\(\s*app_id\s*:\s*(?:\$(\w+)|"([^"]*)")\s*\)\s*\{([^{}]*)\}\s*\}\s*$""")

    override fun handle(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("x-api-key").isNullOrEmpty()) {
            return BackendServer.answer(exchange, 401, error("UnauthorizedException: missing API key"))
        }
        val data = try {
            JsonParser.parseString(BackendServer.data(System.getProperty("backend.graphql", "feeds.json"))).asJsonObject
        } catch (e: Exception) {
            return BackendServer.answer(exchange, 500, error("data file unreadable: $e"))
        }
        val request = try {
            JsonParser.parseString(exchange.requestBody.bufferedReader().use { it.readText() }).asJsonObject
        } catch (e: Exception) {
            return BackendServer.answer(exchange, 400, error("request is not JSON"))
        }
        val match = shape.find(request.get("query")?.asString ?: "")
            ?: return BackendServer.answer(exchange, 400, error("unsupported query"))
        val (root, variable, literal, selection) = match.destructured
        val appId = if (variable.isNotEmpty()) request.getAsJsonObject("variables")?.get(variable)?.asString else literal
        val fields = selection.split(Regex("[\\s,]+")).filter { it.isNotEmpty() }

        val items = JsonArray()
        for (item in data.getAsJsonArray(root) ?: JsonArray()) {
            val source = item.asJsonObject
            if (source.get("app_id")?.asString != appId) continue
            val answer = JsonObject()
            fields.forEach { answer.add(it, source.get(it) ?: JsonNull.INSTANCE) }
            items.add(answer)
        }
        val body = JsonObject()
        body.add("data", JsonObject().apply { add(root, items) })
        BackendServer.answer(exchange, 200, body.toString())
    }

    private fun error(message: String): String =
        JsonObject().apply { add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("message", message) }) }) }.toString()
}
