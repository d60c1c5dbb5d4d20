// Stand-in for AATKit's AATKitReward: the reward of a rewarded ad.
package com.taltator.addapptr

class AATKitReward(val name: String, val value: Int)
