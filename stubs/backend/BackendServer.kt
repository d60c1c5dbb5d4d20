/*
 * Stand-in for the servers the app talks to: the AppSync GraphQL backend, OpenLigaDB and the
 * club's table JSON server. A JDK HttpServer on 127.0.0.1, answering from the data files beside it.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

object BackendServer {
    /** The port that res/raw/awsconfiguration.json names. */
    const val PORT = 18080

    private var server: HttpServer? = null

    /** Starts the server once per process; later calls return the running one. */
    @Synchronized
    fun start(): HttpServer {
        server?.let { return it }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0)
        s.createContext("/graphql", GraphQLHandler())
        s.createContext("/", LeagueHandler())
        s.start()
        server = s
        return s
    }

    /** Reads a data file that ships beside this class. */
    fun data(name: String): String =
        BackendServer::class.java.getResourceAsStream("/backend/$name")!!.bufferedReader().use { it.readText() }

    fun answer(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
