/*
 * Stand-in for the Google Mobile Ads SDK's rewarded.RewardItem (com.google.android.gms.ads.rewarded):
 * the type and amount of a reward granted to the user.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
