package com.taltator.addapptr.internal.googleadapter

import com.google.android.gms.ads.rewarded.RewardItem

/**
 * The reward handed to Google for an AATKit reward. A reward that comes as null gets an empty type
 * and an amount of 0.
 */
internal class AddapptrRewardItem(private val type: String = "", private val amount: Int = 0) : RewardItem {

  override fun getType(): String = type

  override fun getAmount(): Int = amount
}
