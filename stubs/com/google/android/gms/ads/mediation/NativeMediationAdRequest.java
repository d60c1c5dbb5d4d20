/*
 * Stand-in for the Google Mobile Ads SDK's mediation.NativeMediationAdRequest: the request the SDK
 * hands to a native custom event.
 */
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest extends MediationAdRequest {
}
