// Stand-in for AATKit's Utils: downloads and decodes a bitmap (null on any failure).
package com.taltator.addapptr.internal.module

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

internal object Utils {
    fun loadBitmap(url: String): Bitmap? = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        Logger.e(Utils::class.java, "Error loading bitmap from $url: ${e.message}")
        null
    }
}
