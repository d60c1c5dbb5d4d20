/*
 * Tests the landing page, expand and interstitial modal activities, each started through
 * Robolectric with the intent from its createIntent. The ad container reaches an activity through
 * static maps on VisxAdSDKManager keyed by ad unit, which the activity reads as it starts. On
 * close the container must return to the parent it had before, and a missing or empty unit makes
 * the activity finish at once.
 */
package com.zendelia.visx.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView
import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity
import com.zendelia.visx.sdk.adview.modal.VisxInterstitialActivity
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.remote_config.RemoteConfigHandler
import com.zendelia.visx.sdk.remote_config.model.ParametersItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VisxModalsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start and resume, so the activity has built its views before any check.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * The container the modals reparent; any given children are added in order.
     */
    private fun container(vararg children: View) = VisxAdViewContainer(context).apply { children.forEach { addView(it) } }

    @Test
    fun landingPageLoadsUrlAndItsButtonsNavigate() {
        val modal = start(VisxLandingPageModal::class.java, VisxLandingPageModal.createIntent(context, "https://landing.example/offer"))
        val web = shadowOf(modal.webView)
        assertEquals("https://landing.example/offer", web.lastLoadedUrl)
        // The second child of the root layout is the button bar.
        val bar = modal.rootLayout.getChildAt(1) as LinearLayout
        (0..3).forEach { assertNotNull((bar.getChildAt(it) as ImageButton).drawable) }
        // Two history entries, so back and forward have somewhere to go.
        listOf("https://landing.example/offer", "https://landing.example/details").forEach(web::pushEntryToHistory)
        (0..2).forEach { bar.getChildAt(it).performClick() }
        assertEquals(listOf(1, 1, 1), listOf(web.goBackInvocations, web.goForwardInvocations, web.reloadInvocations))
        assertFalse(modal.isFinishing)
        // The fourth button finishes the modal.
        bar.getChildAt(3).performClick()
        assertTrue(modal.isFinishing)
        // Without a URL the modal finishes at once.
        assertTrue(start(VisxLandingPageModal::class.java, VisxLandingPageModal.createIntent(context, null)).isFinishing)
    }

    @Test
    fun expandedAdIsShownAndHandedBackOnClose() {
        // The ad view gets a generated id.
        val container = container(VisxAdView(context).apply { id = View.generateViewId() })
        // The wrapper is the container's original parent, which the close must restore.
        val wrapper = VisxContainerWrapperView(context).apply { attachAdContainer(container) }
        VisxAdSDKManager.expandedContainers["expand"] = container
        val modal = start(VisxExpandAdModalActivity::class.java, VisxExpandAdModalActivity.createIntent(context, "expand"))
        // While shown, the container sits in the modal layout and holds the close button.
        assertSame(modal.modalLayout, container.parent)
        assertSame(container, modal.closeButton.parent)
        assertNotNull(modal.closeButton.background)
        assertNotNull(container.modalViewCallback)
        // Closing moves the container back to the wrapper, removes the close button and clears the
        // modal callback.
        modal.closeButton.performClick()
        assertSame(wrapper, container.parent)
        assertNull(modal.closeButton.parent)
        assertNull(container.modalViewCallback)
        assertTrue(modal.isFinishing)

        // any other parent gets its container back too, here on back
        val other = container()
        val frame = FrameLayout(context).apply { addView(other) }
        VisxAdSDKManager.expandedContainers["expand-2"] = other
        val second = start(VisxExpandAdModalActivity::class.java, VisxExpandAdModalActivity.createIntent(context, "expand-2"))
        assertSame(second.modalLayout, other.parent)
        // Back closes the modal too and restores a plain FrameLayout parent.
        second.onBackPressed()
        assertSame(frame, other.parent)
        assertTrue(second.isFinishing)

        // an ad unit that nothing registered opens an empty modal without a close button, and a missing one closes it
        assertNull(start(VisxExpandAdModalActivity::class.java, VisxExpandAdModalActivity.createIntent(context, "unit-that-is-not-registered")).closeButton)
        assertTrue(start(VisxExpandAdModalActivity::class.java, VisxExpandAdModalActivity.createIntent(context, null)).isFinishing)
    }

    @Test
    fun interstitialShowsContainerOnItsBackground() {
        // A remote config parameter for "configured", whose interstitial is shown without a
        // background.
        RemoteConfigHandler.instance = RemoteConfigHandler(listOf(ParametersItem("configured", "placement")))
        // Registers a container holding the ad view under the unit, then starts the interstitial
        // for it.
        fun show(unit: String, color: Int, adView: View = VisxAdView(context)): VisxInterstitialActivity {
            VisxAdSDKManager.interstitialContainers[unit] = container(adView)
            return start(VisxInterstitialActivity::class.java, VisxInterstitialActivity.createIntent(context, unit, color))
        }
        val adView = VisxAdView(context)
        // A colour resource id is resolved through the context.
        val byResource = show("resource", android.R.color.holo_blue_dark, adView)
        assertSame(adView.parent, byResource.modalLayout.getChildAt(0))
        // The interstitial registers itself under "context.key".
        assertSame(byResource, VisxAdSDKManager.contextMap["context.key"])
        assertEquals(context.getColor(android.R.color.holo_blue_dark), (byResource.modalLayout.background as ColorDrawable).color)
        // A raw ARGB value is used unchanged as the background.
        assertEquals(0x80FF0000.toInt(), (show("argb", 0x80FF0000.toInt()).modalLayout.background as ColorDrawable).color)
        assertNull(show("configured", Color.BLACK).modalLayout.background)
        // -1 leaves the background unset.
        assertNull(show("none", -1).modalLayout.background)

        // back tells the ad, then closes the interstitial, which destroys its ad
        byResource.onBackPressed()
        // The back press reaches the ad's JavaScript before the ad view is destroyed.
        assertTrue(shadowOf(adView).lastEvaluatedJavascript.contains("visxOnBackPressed"))
        assertTrue(shadowOf(adView).wasDestroyCalled())
        assertTrue(byResource.isFinishing)
    }

    @Test
    fun interstitialWithoutAdCloses() {
        val empty = container()
        VisxAdSDKManager.interstitialContainers["empty"] = empty
        // A container with no ad view makes the interstitial finish at once.
        assertTrue(start(VisxInterstitialActivity::class.java, VisxInterstitialActivity.createIntent(context, "empty", -1)).isFinishing)
        // The empty container is still marked consumed.
        assertTrue(empty.consumed)
        // A unit with no registered container also finishes at once.
        assertTrue(start(VisxInterstitialActivity::class.java, VisxInterstitialActivity.createIntent(context, "missing", -1)).isFinishing)
    }
}
