// Stand-in for AATKit's fullscreen placement (interstitial, rewarded, app-open): its caps come
// from its PlacementConfig; show refuses when the activity is paused, nothing is loaded or a cap
// is reached; else it reports aatkitPauseForAd and, once the placeholder ad "closes" (on the
// main looper), the reward of a rewarded ad and aatkitResumeAfterAd.
package com.taltator.addapptr.internal

import android.os.Handler
import android.os.Looper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.PlacementSize

internal open class FullscreenPlacement(name: String, size: PlacementSize) :
    ImpressionCappingPlacement(name, size, true, false) {

    private val closeHandler = Handler(Looper.getMainLooper())

    fun show(): Boolean {
        val ad = loadedAd
        if (ad == null || !isActivityResumed || isImpressionFrequencyCapReached) return false
        loadedAd = null
        handleAdShown(ad)
        AATKit.delegate?.aatkitPauseForAd(id)
        closeHandler.post {
            if (size == PlacementSize.RewardedVideo) AATKit.delegate?.aatkitUserEarnedIncentive(id, ad.config.reward)
            AATKit.delegate?.aatkitResumeAfterAd(id)
        }
        return true
    }
}
