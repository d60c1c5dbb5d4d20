// Stand-in for the VISX ad SDK's landing page web view client (not served): links load in the page's web view.
package com.visx.sdk;

import android.app.Activity;
import android.webkit.WebViewClient;

public class LandingPageWebViewClient extends WebViewClient {

    public final Activity activity;

    public LandingPageWebViewClient(Activity activity) {
        this.activity = activity;
    }
}
