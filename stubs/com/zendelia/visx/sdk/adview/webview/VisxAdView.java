// Stand-in for the VISX ad SDK's ad web view (not served): the web view that shows the ad's page.
package com.zendelia.visx.sdk.adview.webview;

import android.content.Context;
import android.webkit.WebView;

public class VisxAdView extends WebView {

    public VisxAdView(Context context) {
        super(context);
    }

    /** Dispatches the event to the ad's page. */
    public void sendEvent(String event) {
        evaluateJavascript("window.dispatchEvent(new Event('" + event + "'));", null);
    }
}
