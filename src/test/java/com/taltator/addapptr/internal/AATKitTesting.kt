/*
 * Shared helpers for the AATKit Robolectric tests. A test first calls initAATKit, which
 * initializes AATKit with the Robolectric application and returns an activity AATKit sees as
 * resumed. After each request or show it calls idleMain so that posted callbacks arrive before the
 * assertions. RecordingDelegate turns delegate calls into strings that tests compare as whole
 * lists.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.ad.VASTAdData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the publisher's part: a delegate that records AATKit's events. */
class RecordingDelegate : AATKit.Delegate {
    /**
     * Only haveAd, noAd, pause and resume are recorded, each as "<event> <placementId>" in call
     * order. The other callbacks leave no trace.
     */
    val events = mutableListOf<String>()
    var vastAd: VASTAdData? = null

    override fun aatkitHaveAd(placementId: Int) { events.add("haveAd $placementId") }
    override fun aatkitNoAd(placementId: Int) { events.add("noAd $placementId") }
    override fun aatkitPauseForAd(placementId: Int) { events.add("pause $placementId") }
    override fun aatkitResumeAfterAd(placementId: Int) { events.add("resume $placementId") }
    override fun aatkitShowingEmpty(placementId: Int) {}
    override fun aatkitUserEarnedIncentive(placementId: Int, aatKitReward: AATKitReward?) {}
    override fun aatkitObtainedAdRules(fromTheServer: Boolean) {}
    override fun aatkitUnknownBundleId() {}
    override fun aatkitHaveAdForPlacementWithBannerView(placementId: Int, bannerView: BannerPlacementLayout) {}
    /**
     * Keeps only the most recent VAST data, because each call overwrites it.
     */
    override fun aatkitHaveVASTAd(placementId: Int, data: VASTAdData) { vastAd = data }
}

/** AATKit.init with [delegate], and a resumed activity. */
fun initAATKit(delegate: AATKit.Delegate = RecordingDelegate()): Activity {
    // The delegate is set on the configuration before init, so events raised during init already
    // reach it.
    AATKit.init(AATKitConfiguration(RuntimeEnvironment.getApplication() as Application).also { it.delegate = delegate })
    // setup() takes the activity through its creation lifecycle. AATKit is told of the resume
    // separately, and tests pause it later through the returned activity.
    return Robolectric.buildActivity(Activity::class.java).setup().get().also { AATKit.onActivityResume(it) }
}

/**
 * Runs only main-looper tasks that are already due; tests that need delayed tasks use idleFor.
 */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

