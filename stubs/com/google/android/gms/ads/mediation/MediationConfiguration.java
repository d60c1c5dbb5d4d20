/*
 * Stand-in for the Google Mobile Ads SDK's mediation.MediationConfiguration: one configured ad
 * source handed to Adapter.initialize (the adapter here reads nothing from it).
 */
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
