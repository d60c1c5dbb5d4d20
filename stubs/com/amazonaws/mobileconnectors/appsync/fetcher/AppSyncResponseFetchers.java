/*
 * Stand-in for AppSync's response fetchers (the AppSync client runtime is not served). The
 * stand-in client keeps no cache, so the one fetcher there is asks the network.
 */
package com.amazonaws.mobileconnectors.appsync.fetcher;

public enum AppSyncResponseFetchers {
  NETWORK_ONLY
}
