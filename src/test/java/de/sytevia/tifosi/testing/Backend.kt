package de.sytevia.tifosi.testing

import backend.BackendServer
import java.net.BindException
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

/**
 * Starts the stand-in backend and sends the app's fixed hosts (OpenLigaDB, the table server, the VAST ad servers) to it,
 * as the phone's network would reach the real ones. Once per JVM, across Robolectric's sandboxes.
 */
object Backend {
    private val mapped = setOf(
        "www.openligadb.de", "www.football-app.example", "www.appmaker.example",
        // the VAST ads' fixed request hosts
        "pubads.g.doubleclick.net", "diff.smartadserver.com", "search.spotxchange.com"
    )

    @Synchronized
    fun start() {
        try {
            BackendServer.start()
        } catch (e: BindException) {
            // already started by an earlier sandbox of this JVM
        }
        if (System.getProperty("tifosi.hosts.mapped") != null) return
        System.setProperty("tifosi.hosts.mapped", "true")
        val http = URL("http://127.0.0.1/")
        val https = URL("https://127.0.0.1/")
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "http" && protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection =
                    if (u.host in mapped) URL(http, "http://127.0.0.1:${BackendServer.PORT}${u.file}").openConnection()
                    else URL(if (u.protocol == "https") https else http, u.toExternalForm()).openConnection()
            }
        }
    }
}
