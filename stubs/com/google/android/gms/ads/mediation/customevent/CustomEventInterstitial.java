/*
 * Stand-in for the Google Mobile Ads SDK's mediation.customevent.CustomEventInterstitial: an
 * interstitial custom event the SDK asks for an ad, tells to show it and passes on its host's
 * lifecycle.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                               MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();

    void onDestroy();

    void onPause();

    void onResume();
}
