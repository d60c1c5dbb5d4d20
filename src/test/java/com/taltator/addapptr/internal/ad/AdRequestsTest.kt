/*
 * Tests the requests built for Rubicon bids, generic VAST URLs and the DFP, SMARTAD and SPOTX VAST
 * ads against a local HttpServer. The server records either the decoded POST body, when a Basic
 * Authorization header is present, or the request URI into `received`. It answers with `status`
 * and with either the decoded credentials or `answer`. Each test first sets the shared consent
 * state through `consent`, then drives a request through `bid`, `load` or `query`, and reads back
 * what was sent with `posted` or query lookups. `status` and `answer` are mutable fields, so a
 * change made early in a test applies to every later request in it.
 */
package com.taltator.addapptr.internal.ad

import android.app.Application
import android.net.Uri
import android.util.Base64
import com.sun.net.httpserver.HttpServer
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdNetwork.DFP
import com.taltator.addapptr.AdNetwork.RUBICON
import com.taltator.addapptr.AdNetwork.SMARTAD
import com.taltator.addapptr.AdNetwork.SPOTX
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent.OBTAINED
import com.taltator.addapptr.NonIABConsent.WITHHELD
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.RecordingDelegate
import com.taltator.addapptr.internal.ad.networkhelpers.RubiconHelper
import com.taltator.addapptr.internal.ad.vast.DFPVASTAd
import com.taltator.addapptr.internal.ad.vast.GenericVastAd
import com.taltator.addapptr.internal.ad.vast.SmartAdServerVASTAd
import com.taltator.addapptr.internal.ad.vast.SpotXVASTAd
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.initAATKit
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.TargetingInformation
import de.sytevia.tifosi.testing.Backend
import de.sytevia.tifosi.testing.Phone
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdRequestsTest {
    /**
     * Records SDK callbacks; the generic VAST test reads the delivered ad from `delegate.vastAd`.
     */
    private val delegate = RecordingDelegate()
    /**
     * Initialises the kit with the recording delegate; the returned activity is passed to every
     * load and bid.
     */
    private val activity = initAATKit(delegate)
    private val zeroUuid = "00000000-0000-0000-0000-000000000000"
    /**
     * Two keys, with "a" holding two values, so each network's encoding of multi-valued targeting
     * can be compared: DFP expects "a=x,12&b=3" and SMARTAD expects "a=x;|a=12;b=3".
     */
    private val targeting = TargetingInformation(mapOf("a" to listOf("x", "12"), "b" to listOf("3")))
    /**
     * Filled in arrival order; `posted` always parses the last entry.
     */
    private val received = mutableListOf<String>()
    /**
     * The HTTP status of every following answer; set to 500 to make the Rubicon request fail.
     */
    private var status = 200
    /**
     * Body of every answer to a request without credentials; replaced with non-VAST text to test
     * rejection.
     */
    private var answer = "<VAST version=\"3.0\"/>"

    // Rubicon keys are split at ":", so their host has no port: the server takes port 80
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0).apply {
        // One handler for every path, so the bid URL, VAST URLs and any other request all land
        // here.
        createContext("/") { exchange ->
            val auth = exchange.requestHeaders.getFirst("Authorization")?.let { String(Base64.decode(it.removePrefix("Basic "), 0)) }
            // A request carrying credentials is taken as the JSON bid POST, so its body is kept;
            // any other request is kept as its URI with query.
            received.add(if (auth != null) String(exchange.requestBody.readBytes()) else exchange.requestURI.toString())
            // Echoing the decoded credentials lets `bid` check which username and password the
            // request carried.
            val body = (auth ?: answer).toByteArray()
            // Sending the length up front makes the response fixed-length rather than chunked.
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // Started in the field initialiser, so it is listening before any test method runs.
        start()
    }

    /**
     * Frees port 80 after each test, since every test instance creates its own server on that
     * port.
     */
    @After
    fun stop() = server.stop(0)

    /**
     * Sets global ConsentHelper state that outlives the call, so a later call only overwrites what
     * it passes; networks not named keep their earlier consent.
     */
    private fun consent(required: Boolean, string: String?, vararg networks: Pair<AdNetwork, com.taltator.addapptr.NonIABConsent>) {
        ConsentHelper.isConsentRequired = required
        ConsentHelper.setConsentString(string)
        networks.forEach { ConsentHelper.setConsentForNetwork(it.first, it.second) }
    }

    /**
     * The default key ends in four ":"-separated parts, which the posted JSON shows as account
     * 1001, site 2002, zone 3003 and size 15.
     */
    private fun bid(key: String = "http://127.0.0.1/bid:1001:2002:3003:15"): String {
        // Released by whichever listener callback fires first.
        val latch = CountDownLatch(1)
        var outcome = ""
        val made = RubiconHelper.makeRequest(activity, key, BannerSize.Banner320x53, targeting, AdConfig(RUBICON, key, null),
            object : RubiconHelper.LoadListener {
                override fun onSucceeded(response: String) { outcome = response; latch.countDown() }
                override fun onFailed(reason: String) { outcome = "failed: $reason"; latch.countDown() }
            })
        // Bounded wait, so a callback that never comes fails the assertion instead of hanging the
        // test.
        latch.await(5, TimeUnit.SECONDS)
        // Joins makeRequest's return value with the listener's outcome, e.g. "true failed: HTTP
        // 500" or "false failed: …" when the key is rejected before sending.
        return "$made $outcome"
    }

    /**
     * Walks a dotted path through the last posted JSON: numeric parts index arrays, so
     * "imp.0.banner.w" reads imp[0].banner.w; opt gives null for a missing final key.
     */
    private fun posted(path: String): Any? = path.split(".").fold(JSONObject(received.last()) as Any?) { node, key ->
        if (node is JSONArray) node.get(key.toInt()) else (node as JSONObject).opt(key)
    }

    @Test
    fun rubiconBidPostedAndAnswerHandedOn() {
        // Consent required, no consent string and Rubicon withheld: expected to post gdpr "1" and
        // consent "opt-out".
        consent(true, null, RUBICON to WITHHELD)
        assertEquals("true <RUBICON_USERNAME>:<RUBICON_PASSWORD>", bid())
        // The Banner320x53 size is posted as 320x50.
        assertEquals(listOf(320, 50, "15", "3003", "2002", "1001", zeroUuid, null, "1", "opt-out"), listOf(
            "imp.0.banner.w", "imp.0.banner.h", "imp.0.banner.ext.rp.size_id", "imp.0.ext.rp.zone_id", "app.ext.rp.site_id",
            "app.publisher.ext.rp.account_id", "device.ifa", "device.geo", "regs.ext.gdpr", "user.ext.consent").map { posted(it) })
        // Each targeting key becomes a key of the impression's target object.
        assertEquals(setOf("a", "b"), (posted("imp.0.ext.rp.target") as JSONObject).keys().asSequence().toSet())
    }

    @Test
    fun rubiconConsentBranchesFailureAndShortKey() {
        // Required consent with an IAB string and simple consent obtained: the string itself is
        // posted as user consent.
        consent(true, "IAB-STRING")
        ConsentHelper.setSimpleConsent(OBTAINED)
        bid()
        // with consent the advertising id is sent; there is none here
        assertEquals(listOf("IAB-STRING", null), listOf(posted("user.ext.consent"), posted("device.ifa")))
        // Consent not required: gdpr becomes "0" and no user object is posted.
        consent(false, null)
        status = 500
        assertEquals("true failed: HTTP 500", bid())
        assertEquals(listOf("0", null), listOf(posted("regs.ext.gdpr"), posted("user")))
        // Only two ":" parts: makeRequest returns false and reports the failure without sending,
        // which is why `received` holds just the two earlier bodies.
        assertEquals("false failed: adId doesn't have the four required parts", bid("http://127.0.0.1/bid:1:2"))
        assertEquals(2, received.size)
    }

    /** Loads [ad] as its loader would; waits for "loaded" or the failure. */
    private fun load(ad: Ad, network: AdNetwork, key: String): String? {
        // Stays null if load returns false and the listener was never called.
        var outcome: String? = null
        ad.config = AdConfig(network, key, null)
        // The listener gets the loaded ad or null with a reason; only the outcome's text is kept.
        ad.loadListener = { loaded, reason -> outcome = if (loaded != null) "loaded" else "failed: $reason" }
        // Waits only when the load has started; a synchronous refusal returns at once.
        if (ad.load(activity, key, null)) Phone.idleUntil { outcome != null }
        return outcome
    }

    @Test
    fun genericVastRequestMadeAndAnswerHandedOn() {
        consent(false, null)
        // Limit ad tracking on: the [limitAdTrackingBool] placeholder is expected to become "1".
        AdvertisingIdHelper.isLimitAdTrackingEnabled = true
        // Placeholders in brackets are replaced before sending; with consent not required, gdpr
        // and lat come back absent and req is "false".
        val key = "http://127.0.0.1/vast?ip=[ip]&site=tifosi&lat=[geoLat]&gdpr=[consentDetailedString]&req=[consentRequiredString]" +
            "&ifa=[advertisingId]&lmt=[limitAdTrackingBool]&app=[appBundle]"
        assertEquals("loaded", load(GenericVastAd(), AdNetwork.EMPTY, key))
        assertEquals(answer, delegate.vastAd!!.vastContent)
        // single() also checks that exactly one request reached the server.
        val query = Uri.parse(received.single())
        assertEquals(listOf(AdRequestParams.getIP(), "tifosi", null, null, "false", zeroUuid, "1", activity.packageName),
            listOf("ip", "site", "lat", "gdpr", "req", "ifa", "lmt", "app").map { query.getQueryParameter(it) })

        answer = "<html/>"
        // An answer that is not VAST fails the load with the listener's reason.
        assertEquals("failed: The answer holds no VAST document", load(GenericVastAd(), AdNetwork.EMPTY, key))
        // A key without placeholders or query is refused with the URL parse message.
        assertEquals("failed: Failed to parse URL for Generic VAST ad.", load(GenericVastAd(), AdNetwork.EMPTY, "http://127.0.0.1/vast"))
    }

    /**
     * Sets targeting and midroll request parameters before loading, then returns the URL the ad
     * built so its query can be checked.
     */
    private fun query(ad: VASTAd, network: AdNetwork, key: String): Uri {
        ad.targetingInformation = targeting
        ad.requestParameters = VASTRequestParameters(VASTRequestParameters.VideoType.MIDROLL, 3)
        // the fixed ad-server hosts lead to the stand-in backend, which has no ads
        assertEquals("failed: HTTP 404", load(ad, network, key))
        return Uri.parse(ad.requestUrl)
    }

    /**
     * Looks up each named query parameter; missing ones become null.
     */
    private fun Uri.values(vararg names: String) = names.map { getQueryParameter(it) }

    @Test
    fun dfpSmartAdServerAndSpotXParameters() {
        // Started because the fixed ad-server hosts these ads request are served by Backend.
        Backend.start()
        // DFP and SMARTAD withheld give npa, rdp and gdpr "1"; SpotX obtained gives user[consent]
        // "1".
        consent(true, null, DFP to WITHHELD, SMARTAD to WITHHELD, SPOTX to OBTAINED)
        // Tracking not limited, so DFP's is_lat and SpotX's device[lmt] are "0".
        AdvertisingIdHelper.isLimitAdTrackingEnabled = false
        assertEquals(listOf("/6499/tifosi", zeroUuid, "1", "1", "0", "a=x,12&b=3", "midroll", "xml_vast3"),
            query(DFPVASTAd(), DFP, "/6499/tifosi").values("iu", "rdid", "npa", "rdp", "is_lat", "cust_params", "vpos", "output"))
        // The SMARTAD key "11:22:33" maps to fmtid 11, pgid 22 and siteid 33.
        assertEquals(listOf("11", "22", "33", zeroUuid, "a=x;|a=12;b=3", "1", "2", "vast3"),
            query(SmartAdServerVASTAd(), SMARTAD, "11:22:33").values("fmtid", "pgid", "siteid", "uid", "tgt", "gdpr", "ab", "out"))
        // A two-part SMARTAD key fails before any request.
        assertEquals("failed: not enough arguments in adId.", load(SmartAdServerVASTAd(), SMARTAD, "11:22"))
        // The SpotX key is used as the last path segment, as checked on the next line.
        val spotX = query(SpotXVASTAd(), SPOTX, "85394")
        assertEquals("/vast/2.0/85394", spotX.path)
        assertEquals(listOf(null, "0", "1", "1"), spotX.values("device[ifa]", "device[lmt]", "regs[gdpr]", "user[consent]"))
        // Once a consent string is set, it replaces "1" in user[consent].
        consent(true, "IAB-STRING")
        assertEquals(listOf("IAB-STRING"), query(SpotXVASTAd(), SPOTX, "85394").values("user[consent]"))
        // Every load here failed with 404, so no VAST ad reached the delegate.
        assertFalse(delegate.vastAd != null)
    }
}
