// Stand-in for AATKit's VASTAd, the base of the VAST ads: load builds the request from the
// subclass's hooks (default, general and SDK parameters, then the name=value parameters the key
// carries, through getParamsMap), GETs baseUrl with them on its own thread, and on the main
// thread hands a VAST answer to the AATKit delegate (aatkitHaveVASTAd) or reports the failure.
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.ad.VASTAdData
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import kotlin.random.Random

internal abstract class VASTAd : Ad() {
    protected lateinit var activity: Activity
    var requestParameters: VASTRequestParameters? = null
    var requestUrl: String? = null
        private set

    protected val randomValue: Int
        get() = Random.nextInt(Int.MAX_VALUE)

    protected abstract val baseUrl: String

    protected abstract fun putDefaultRequestParameters(map: MutableMap<String, String?>)

    protected abstract fun putSDKRequestParameters(map: MutableMap<String, String?>, adId: String?)

    protected abstract fun putGeneralRequestParametersMap(map: MutableMap<String, String?>, generalRequestParams: VASTRequestParameters)

    protected open fun getParamsMap(params: String): HashMap<String, String> {
        val parameters = LinkedHashMap<String, String>()
        params.split("&").forEach {
            val equals = it.indexOf('=')
            if (equals > 0) parameters[Uri.decode(it.substring(0, equals))] = Uri.decode(it.substring(equals + 1))
        }
        return parameters
    }

    protected fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        return if (applicationInfo.labelRes == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(applicationInfo.labelRes)
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        this.activity = activity
        val parameters = LinkedHashMap<String, String?>()
        try {
            putDefaultRequestParameters(parameters)
            requestParameters?.let { putGeneralRequestParametersMap(parameters, it) }
            putSDKRequestParameters(parameters, adId)
            parameters.putAll(getParamsMap(adId))
        } catch (e: IllegalArgumentException) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        val builder = Uri.parse(baseUrl).buildUpon()
        parameters.forEach { (key, value) -> if (value != null) builder.appendQueryParameter(key, value) }
        val url = builder.build().toString()
        requestUrl = url
        thread {
            var answer: String? = null
            var failure: String? = null
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode in 200..299) answer = connection.inputStream.bufferedReader().use { it.readText() }
                    else failure = "HTTP ${connection.responseCode}"
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                failure = e.toString()
            }
            Handler(Looper.getMainLooper()).post {
                val vast = answer
                if (vast != null && vast.contains("<VAST")) {
                    AATKit.delegate?.aatkitHaveVASTAd(placementId, VASTAdData(vast))
                    notifyListenerThatAdWasLoaded()
                } else {
                    notifyListenerThatAdFailedToLoad(failure ?: "The answer holds no VAST document")
                }
            }
        }
        return true
    }
}
