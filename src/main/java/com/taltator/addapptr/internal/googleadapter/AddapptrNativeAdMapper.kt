/*
 * Converts AATKit native ad data into Google's unified native ad mapper and links the AATKit ad to
 * the views Google renders. The constructor copies the text fields, using "" for missing text and
 * 0.0 for a missing rating, and sets the icon and image only when AATKit gives a URL. The images
 * then download in the background. trackViews reports the ad space and attaches the native ad to
 * the container layout, and untrackView detaches it again.
 */
package com.taltator.addapptr.internal.googleadapter

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.ad.NativeAdData

class AddapptrNativeAdMapper(private val placement: Int, private val nativeAdData: NativeAdData, resources: Resources) :
    UnifiedNativeAdMapper() {

    companion object {
        /**
         * Keys under which trackViews looks up the media, icon and call-to-action views among the
         * clickable asset views.
         */
        private const val UNIFIED_MEDIA_ASSET = "3008"
        private const val UNIFIED_ICON_ASSET = "3003"
        private const val UNIFIED_CALL_TO_ACTION_ASSET = "3002"
    }

    init {
        headline = AATKit.getNativeAdTitle(nativeAdData) ?: ""
        body = AATKit.getNativeAdDescription(nativeAdData) ?: ""
        callToAction = AATKit.getNativeAdCallToAction(nativeAdData) ?: ""
        starRating = AATKit.getNativeAdRating(nativeAdData)?.value ?: 0.0
        advertiser = AATKit.getNativeAdAdvertiser(nativeAdData) ?: ""

        AATKit.getNativeAdIconUrl(nativeAdData)?.let { url ->
            icon = AddapptrNativeImage(url, resources)
        }
        AATKit.getNativeAdImageUrl(nativeAdData)?.let { url ->
            images = listOf(AddapptrNativeImage(url, resources))
        }
    }

    override fun trackViews(
        containerView: View,
        clickableAssetViews: Map<String, View>,
        nonClickableAssetViews: Map<String, View>
    ) {
        super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews)
        // A lookup returns null when that asset view was not registered as clickable, and the null
        // is passed on to AATKit unchanged.
        val mediaView = clickableAssetViews[UNIFIED_MEDIA_ASSET]
        val iconView = clickableAssetViews[UNIFIED_ICON_ASSET]
        val ctaView = clickableAssetViews[UNIFIED_CALL_TO_ACTION_ASSET]
        // Super has already run, but a container that is not a ViewGroup gets no ad space report
        // and no attach.
        if (containerView !is ViewGroup) return
        AATKit.reportAdSpaceForPlacement(placement)
        AATKit.attachNativeAdToLayout(nativeAdData, containerView, mediaView, iconView, ctaView)
    }

    override fun untrackView(containerView: View) {
        super.untrackView(containerView)
        // Undoes the attach made in trackViews, after Google has stopped tracking the container.
        AATKit.detachNativeAdFromLayout(nativeAdData)
    }
}
