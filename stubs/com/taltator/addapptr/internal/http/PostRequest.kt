// Stand-in for AATKit's PostRequest: POSTs a JSON body with basic auth on its own thread and
// hands the answer (2xx) or the failure to its listener on that thread.
package com.taltator.addapptr.internal.http

import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

internal class PostRequest(url: String, body: String, listener: RequestListener, user: String, password: String) {

    interface RequestListener {
        fun onSuccess(response: String)
        fun onFailure(reason: String)
    }

    init {
        thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    val credentials = Base64.encodeToString("$user:$password".toByteArray(), Base64.NO_WRAP)
                    connection.setRequestProperty("Authorization", "Basic $credentials")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                    val code = connection.responseCode
                    if (code in 200..299) {
                        listener.onSuccess(connection.inputStream.bufferedReader().use { it.readText() })
                    } else {
                        listener.onFailure("HTTP $code")
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                listener.onFailure(e.toString())
            }
        }
    }
}
