/*
 * Stand-in for the Google Mobile Ads SDK's mediation.InitializationCompleteCallback: told when an
 * adapter has finished initializing.
 */
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
