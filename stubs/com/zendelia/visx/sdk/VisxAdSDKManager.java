// Stand-in for the VISX ad SDK's manager (not served): the shared registries the SDK's modals read.
package com.zendelia.visx.sdk;

import android.content.Context;

import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer;

import java.util.HashMap;
import java.util.Map;

public class VisxAdSDKManager {

    /** Containers waiting to be shown expanded, by ad unit id. */
    public static final Map<String, VisxAdViewContainer> expandedContainers = new HashMap<>();

    /** Containers waiting to be shown as interstitial, by ad unit id. */
    public static final Map<String, VisxAdViewContainer> interstitialContainers = new HashMap<>();

    /** Contexts other SDK code may use, by key. */
    public static final Map<String, Context> contextMap = new HashMap<>();
}
