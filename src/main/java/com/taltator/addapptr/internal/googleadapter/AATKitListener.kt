/*
 * Receives AATKit events for one placement, as forwarded by AATKitAdmobAdapter under the matching
 * placement id.
 */
package com.taltator.addapptr.internal.googleadapter

import com.taltator.addapptr.AATKitReward

internal interface AATKitListener {
  fun haveAd(placementId: Int)

  fun noAd(placementId: Int)

  fun pauseForAd(placementId: Int)

  fun resumeAfterAd(placementId: Int)

  fun userEarnedIncentive(placementId: Int, aatKitReward: AATKitReward?)
}
