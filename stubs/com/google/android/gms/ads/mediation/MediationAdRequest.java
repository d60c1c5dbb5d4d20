/*
 * Stand-in for the Google Mobile Ads SDK's mediation.MediationAdRequest: the request the SDK hands
 * to a custom event (the adapters here read nothing from it).
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
