/*
 * Tests HttpConnection's handler messages and listener, and the outcomes of StorePictureTask,
 * against a local HttpServer on a free port. The server records POST bodies, serves a PNG at /pic
 * and a small JSON answer elsewhere. `refused` names a port that was bound and then released, so
 * connections to it fail. FileImageDecoderShadow lets Robolectric decode the downloaded file, and
 * RefusingMediaStore replaces the media store provider to force a save failure.
 */
package com.zendelia.visx.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import com.sun.net.httpserver.HttpServer
import com.zendelia.visx.sdk.connection.ConnectionManager
import com.zendelia.visx.sdk.connection.HttpConnection
import com.zendelia.visx.sdk.mraid.storepicture.StorePictureTask
import com.zendelia.visx.sdk.mraid.storepicture.StorePictureTaskOutcome
import de.sytevia.tifosi.testing.Phone
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream

/** Robolectric 4.18's legacy ImageDecoder has no SDK 35 file decoder; this one reads the file as bytes. */
@Implements(ImageDecoder::class)
class FileImageDecoderShadow : ShadowImageDecoder() {
    companion object {
        @Implementation
        @JvmStatic
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, src: ImageDecoder.Source): ImageDecoder {
            // Reads the whole file; the length argument is not used.
            val bytes = FileInputStream(fd).readBytes()
            // Hands the bytes to the shadow's byte-array decoder.
            return nCreate(bytes, 0, bytes.size, preferAnimation, src)
        }
    }
}

/** An image store that takes a new entry but has no file to write its picture to. */
class RefusingMediaStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returns the table URI with "/1" appended, so the insert itself succeeds.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, "1")
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    /**
     * Reports one row removed when the entry is deleted.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 1
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class VisxConnectionTest {
    /**
     * Used by every StorePictureTask and for checking the files directory.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The bytes served at /pic and compared with the stored file.
     */
    private val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAADElEQVR4XmP4z4AEAA0BAQAPfkcCAAAAAElFTkSuQmCC", 0)
    /**
     * Holds only POST bodies, in arrival order.
     */
    private val posted = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            if (exchange.requestMethod == "POST") posted.add(String(exchange.requestBody.readBytes()))
            // /pic answers as image/png; every other path answers with the JSON body.
            val (type, body) = if (exchange.requestURI.path == "/pic") "image/png" to png else "application/json" to "{\"ok\":1}".toByteArray()
            exchange.responseHeaders.add("Content-Type", type)
            // The HTTP status and content type are what the handler messages report.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    /**
     * The real port of the server, since it was bound to port 0.
     */
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * The socket is closed by use, so nothing listens on that port and connecting to it fails with
     * ConnectException.
     */
    private val refused = "http://127.0.0.1:" + ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }

    @After
    fun stop() = server.stop(0)

    /**
     * Waits up to 10 seconds for the condition, then drains the main looper so messages posted to
     * the handler are delivered.
     */
    private fun waitFor(done: () -> Boolean) {
        Phone.idleUntil(10_000, done)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Enqueues a request and returns each handler message as "what obj status type" and what the listener heard. */
    private fun request(method: HttpConnection.HttpMethod, url: String, withListener: Boolean): Pair<List<String>, List<String>> {
        val messages = mutableListOf<String>()
        val heard = mutableListOf<String>()
        // Each message becomes "what obj status type"; an exception is shown by its class name,
        // e.g. "1 ConnectException 0 null".
        val connection = HttpConnection(Handler(Looper.getMainLooper()) { m ->
            messages.add(listOf(m.what, (m.obj as? Exception)?.javaClass?.simpleName ?: m.obj, m.data.getInt("statuscode_key"), m.data.getString("contenttype_key")).joinToString(" "))
            true
        })
        if (withListener) {
            // The listener is set and enabled together.
            connection.listenerEnabled = true
            connection.listener = HttpConnection.ConfigResponseListener { heard.add(it) }
        }
        // The same JSON body is passed for GET and POST.
        connection.enqueue(method, url, "{\"event\":1}")
        // Finished once the connection is neither running nor pending in the shared
        // ConnectionManager.
        waitFor { connection !in ConnectionManager.instance.running && connection !in ConnectionManager.instance.pending }
        return messages to heard
    }

    @Test
    fun getAnswerReachesHandlerAndListener() {
        // What 0 comes first, then what 2 with the body, status and type; the listener hears the
        // body too.
        assertEquals(listOf("0 null 0 null", "2 {\"ok\":1} 200 application/json") to listOf("{\"ok\":1}"),
            request(HttpConnection.HttpMethod.GET, "$base/config", true))
    }

    @Test
    fun failuresAndPostAnswers() {
        // A refused connection without a listener gives what 1.
        assertEquals(listOf("0 null 0 null", "1 ConnectException 0 null"), request(HttpConnection.HttpMethod.GET, refused, false).first)
        // With a listener the failure becomes what 3.
        assertEquals(listOf("0 null 0 null", "3 ConnectException 0 null"), request(HttpConnection.HttpMethod.GET, refused, true).first)
        // A POST gives only the what 0 message and the listener hears nothing.
        assertEquals(listOf("0 null 0 null") to emptyList<String>(), request(HttpConnection.HttpMethod.POST, "$base/event", true))
        // Only the POST's body reached the server.
        assertEquals(listOf("{\"event\":1}"), posted)
    }

    @Test
    @Config(shadows = [FileImageDecoderShadow::class])
    fun storePictureOutcomes() {
        // Marks external storage as mounted for the picture tasks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val outcomes = mutableMapOf<String, StorePictureTaskOutcome>()
        // The tasks start as they are built; each reports its outcome to its lambda.
        StorePictureTask(URL("$base/pic"), context) { outcomes["stored"] = it }
        StorePictureTask(null, context) { outcomes["no url"] = it }
        StorePictureTask(URL("$refused/pic"), context) { outcomes["refused"] = it }
        // The three tasks run concurrently, so the test waits for all outcomes.
        waitFor { outcomes.size == 3 }
        assertEquals(mapOf("stored" to StorePictureTaskOutcome.SUCCESS, "no url" to StorePictureTaskOutcome.ERROR_INVALID_ARGUMENT,
            "refused" to StorePictureTaskOutcome.ERROR_CONNECTION), outcomes)
        // The download is kept as a temporary file in filesDir.
        val stored = context.filesDir.listFiles()!!.single { it.name.startsWith("visx_sdk_mraid_tmpfile_") }
        assertTrue(stored.readBytes().contentEquals(png))
        // Exactly one image entry was inserted into the external images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(context.contentResolver).insertStatements.single().uri)

        // an image store that refuses the picture: an error, and the download is removed
        stored.delete()
        // Registered under MediaStore.AUTHORITY, so the next insert goes to the refusing provider.
        Robolectric.setupContentProvider(RefusingMediaStore::class.java, MediaStore.AUTHORITY)
        StorePictureTask(URL("$base/pic"), context) { outcomes["refused by the store"] = it }
        waitFor { outcomes.size == 4 }
        assertEquals(StorePictureTaskOutcome.ERROR_SAVING, outcomes["refused by the store"])
        // On a save error the temporary download is deleted.
        assertTrue(context.filesDir.listFiles()!!.none { it.name.startsWith("visx_sdk_mraid_tmpfile_") })
    }
}
