/*
 * Stand-in for the Google Mobile Ads SDK's mediation.MediationAdLoadCallback: an adapter reports
 * a loaded ad (and gets back the callback for that ad's later events) or a failure.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
