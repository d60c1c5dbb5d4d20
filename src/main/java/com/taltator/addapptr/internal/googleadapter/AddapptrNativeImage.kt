package com.taltator.addapptr.internal.googleadapter

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.formats.NativeAd
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils

/**
 * The bitmap is fetched on a new thread when the object is built, so construction does not wait
 * for the download. The drawable is null until the download has arrived.
 */
class AddapptrNativeImage(private val url: String, private val resources: Resources) : NativeAd.Image() {

    private var loadedDrawable: Drawable? = null

    init {
        val thread = Thread(Runnable {
            Utils.loadBitmap(url)?.let { bitmap ->
                Handler(Looper.getMainLooper()).post {
                    // The drawable is assigned on the main thread, not on the loader thread.
                    loadedDrawable = BitmapDrawable(resources, bitmap)
                }
            } ?: run {
                // On a null bitmap nothing is assigned; only an error is logged.
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(Utils::class.java, "Error loading bitmap - bitmap is null!")
                }
            }
        })
        thread.start()
    }

    override fun getDrawable(): Drawable? {
        return loadedDrawable
    }

    override fun getUri(): Uri {
        return Uri.parse(url)
    }

    override fun getScale(): Double {
        return 1.0
    }
}
