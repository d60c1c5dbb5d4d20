package com.taltator.addapptr.internal.ad

import android.app.Application
import android.util.Base64
import com.sun.net.httpserver.HttpServer
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.networkhelpers.RubiconHelper
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.initAATKit
import com.taltator.addapptr.internal.module.TargetingInformation
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RubiconHelperTest {
    private val posted = mutableListOf<JSONObject>()
    private var status = 200

    // the key's host carries no port (the key is split at ":"), so the server takes port 80
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0).apply {
        createContext("/bid") { exchange ->
            posted.add(JSONObject(String(exchange.requestBody.readBytes())))
            val auth = String(Base64.decode(exchange.requestHeaders.getFirst("Authorization").removePrefix("Basic "), 0))
            val body = "{\"seatbid\":[],\"auth\":\"$auth\"}".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    private fun request(key: String = "http://127.0.0.1/bid:1001:2002:3003:15"): Pair<Boolean, String> {
        val latch = CountDownLatch(1)
        var outcome = ""
        val listener = object : RubiconHelper.LoadListener {
            override fun onSucceeded(response: String) { outcome = response; latch.countDown() }
            override fun onFailed(reason: String) { outcome = "failed: $reason"; latch.countDown() }
        }
        val targeting = TargetingInformation(mapOf("team" to listOf("bvb")))
        val made = RubiconHelper.makeRequest(initAATKit(), key, BannerSize.Banner320x53, targeting,
            AdConfig(AdNetwork.RUBICON, key, BannerSize.Banner320x53), listener)
        latch.await(5, TimeUnit.SECONDS)
        return made to outcome
    }

    @Test
    fun bidRequestPostedAndAnswerHandedOn() {
        ConsentHelper.isConsentRequired = true
        ConsentHelper.setConsentString(null)
        ConsentHelper.setConsentForNetwork(AdNetwork.RUBICON, NonIABConsent.WITHHELD)
        assertEquals(true to "{\"seatbid\":[],\"auth\":\"<RUBICON_USERNAME>:<RUBICON_PASSWORD>\"}", request())
        val json = posted.single()
        val imp = json.getJSONArray("imp").getJSONObject(0)
        assertEquals(320 to 50, imp.getJSONObject("banner").getInt("w") to imp.getJSONObject("banner").getInt("h"))
        assertEquals("15", imp.getJSONObject("banner").getJSONObject("ext").getJSONObject("rp").getString("size_id"))
        val impRp = imp.getJSONObject("ext").getJSONObject("rp")
        assertEquals("3003", impRp.getString("zone_id"))
        assertTrue(impRp.getJSONObject("target").getString("team").contains("bvb"))
        val app = json.getJSONObject("app")
        assertEquals("2002", app.getJSONObject("ext").getJSONObject("rp").getString("site_id"))
        assertEquals("1001", app.getJSONObject("publisher").getJSONObject("ext").getJSONObject("rp").getString("account_id"))
        // withheld consent: zero UUID, no geo, "opt-out"
        val device = json.getJSONObject("device")
        assertEquals("00000000-0000-0000-0000-000000000000", device.getString("ifa"))
        assertFalse(device.has("geo"))
        assertEquals("1", json.getJSONObject("regs").getJSONObject("ext").getString("gdpr"))
        assertEquals("opt-out", json.getJSONObject("user").getJSONObject("ext").getString("consent"))
    }

    @Test
    fun consentBranchesFailuresAndShortKey() {
        ConsentHelper.isConsentRequired = true
        ConsentHelper.setConsentString("IAB-STRING")
        ConsentHelper.setSimpleConsent(NonIABConsent.OBTAINED)
        request()
        assertEquals("IAB-STRING", posted.last().getJSONObject("user").getJSONObject("ext").getString("consent"))
        // with consent the advertising id is sent: there is none here
        assertFalse(posted.last().getJSONObject("device").has("ifa"))

        ConsentHelper.isConsentRequired = false
        status = 500
        assertEquals(true to "failed: HTTP 500", request())
        assertEquals("0", posted.last().getJSONObject("regs").getJSONObject("ext").getString("gdpr"))
        assertFalse(posted.last().has("user"))

        assertEquals(false to "failed: adId doesn't have the four required parts", request("http://127.0.0.1/bid:1:2"))
        assertEquals(2, posted.size)
    }
}
