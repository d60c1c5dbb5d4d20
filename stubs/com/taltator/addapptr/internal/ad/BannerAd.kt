// Stand-in for AATKit's BannerAd: the placeholder banner of the plain ad network, a view that
// shows the word "Anzeige"; an ad of another size than its config's sets customSize.
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.taltator.addapptr.BannerSize

internal open class BannerAd : Ad() {

    class CustomSize(val width: Int, val height: Int, private val inPixels: Boolean) {
        fun areDimensionsInPixels(): Boolean = inPixels
    }

    var customSize: CustomSize? = null
    var view: View? = null
        private set

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        view = TextView(activity).apply {
            text = "Anzeige"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
        }
        notifyListenerThatAdWasLoaded()
        return true
    }

    override fun unload() {
        view = null
    }
}
