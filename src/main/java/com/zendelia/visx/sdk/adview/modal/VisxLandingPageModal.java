/*
 * Opens a URL in a full-screen in-app WebView with JavaScript and DOM storage enabled, and adds a
 * white bottom bar with back, forward, refresh and close buttons. onCreate reads the URL from the
 * extra that createIntent sets and finishes the activity if the URL is missing.
 * initBrowserControls then builds the bar, and setupImageButton sizes each button, gives it a
 * press highlight and loads its icon. Each NavigationButton reports through isActionEnabled
 * whether its action can run, but this only controls the highlight, not the click. The WebView's
 * client is LandingPageWebViewClient.
 */
package com.zendelia.visx.sdk.adview.modal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.visx.sdk.LandingPageWebViewClient;
import com.zendelia.visx.sdk.util.Util;

import java.io.InputStream;
import java.util.Random;

public class VisxLandingPageModal extends Activity {
    public WebView webView;
    public RelativeLayout rootLayout;
    public static final int NO_FLAGS = 0;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, VisxLandingPageModal.class);
        intent.putExtra("url_key", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be requested before setContentView, which is called at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new RelativeLayout(this);
        webView = new WebView(this);

        // Set up the WebView settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient());
        String urlKey = "url_key";
        // The intent, its extras and the URL string are each checked for null before the URL is
        // loaded.
        if (null != getIntent()  && null != getIntent().getExtras() && null != getIntent().getExtras().getString(urlKey)) {
            String url = getIntent().getExtras().getString(urlKey);
            webView.loadUrl(url);
        } else {
            finish();
            Log.w("VISX_SDK --->", "Landing page cannot be opened, URL value is null");
            webView.loadUrl("");
        }
        webView.setWebViewClient(new LandingPageWebViewClient(this));

        rootLayout.addView(webView);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
        initBrowserControls();
    }

    public void initBrowserControls() {
        Log.i("VISX_SDK --->", "VisxLandingPageModal initBrowserControls()");
        rootLayout.setBackgroundColor(Color.WHITE);
        LinearLayout buttonLayout = new LinearLayout(this);
        // Start at a random id and move on until no view uses it
        int generatedViewId;
        for (generatedViewId = new Random().nextInt(); findViewById(generatedViewId) != null; generatedViewId++) {
        }
        buttonLayout.setId(generatedViewId);
        buttonLayout.setBackgroundColor(Color.WHITE);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Pins the bar to the bottom of the root layout, which is a RelativeLayout so that this
        // rule applies.
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // Back and forward follow the WebView's history, so they count as enabled only when there
        // is a page to move to; refresh and close are always enabled.
        NavigationButton backButton = new NavigationButton(this) {
            @Override
            public boolean isActionEnabled() {
                return webView.canGoBack();
            }
        };
        NavigationButton forwardButton = new NavigationButton(this) {
            @Override
            public boolean isActionEnabled() {
                return webView.canGoForward();
            }
        };
        NavigationButton refreshButton = new NavigationButton(this) {
            @Override
            public boolean isActionEnabled() {
                return true;
            }
        };
        NavigationButton closeButton = new NavigationButton(this) {
            @Override
            public boolean isActionEnabled() {
                return true;
            }
        };
        // Clicks run whether or not isActionEnabled is true; that check only decides whether a
        // touch shows the highlight.
        backButton.setOnClickListener((view) -> webView.goBack());
        forwardButton.setOnClickListener((view) -> webView.goForward());
        refreshButton.setOnClickListener((view) -> webView.reload());
        closeButton.setOnClickListener((view) -> this.finish());
        setupImageButton(backButton, "ic_menu_back", this);
        setupImageButton(forwardButton, "ic_menu_forward", this);
        setupImageButton(refreshButton, "ic_menu_refresh", this);
        setupImageButton(closeButton, "ic_menu_close_clear_cancel", this);
        // Buttons are added left to right in this order, and their equal weights give each a
        // quarter of the bar's width.
        buttonLayout.addView(backButton);
        buttonLayout.addView(forwardButton);
        buttonLayout.addView(refreshButton);
        buttonLayout.addView(closeButton);
        rootLayout.addView(buttonLayout);
    }

    public final void setupImageButton(ImageButton imageButton, String actionName, Context context) {

        Log.i("VISX_SDK --->", "VisxLandingPageModal setupImageButton()");
        float density = context.getResources().getDisplayMetrics().density;
        // At density 1.0 the size is 32 and picks the mdpi image; at 1.5 it is 48 and picks hdpi;
        // at 2.0 it is 64 and picks xhdpi.
        int iconSize = (int) (32.0F * density);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        // Width 0 with weight 1 splits the row evenly among the buttons; the height is a fixed 40
        // dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, (int) (40.0F * density));
        layoutParams.weight = 1.0F;
        imageButton.setLayoutParams(layoutParams);
        imageButton.setOnTouchListener((view, motionEvent) -> {
            try {
                NavigationButton navigationButton = (NavigationButton) view;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && navigationButton.isActionEnabled()) {
                    // A down touch shows the highlight only on an enabled button; up or outside
                    // clears it.
                    view.setBackgroundColor(0x22000000);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (ClassCastException ignored) {
                // Only navigation buttons get the pressed highlight
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        });
        String suffix = null;
        if (iconSize <= 32) {
            suffix = "_mdpi.png";
        } else if (iconSize <= 48) {
            suffix = "_hdpi.png";
        } else {
            suffix = "_xhdpi.png";
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // An empty action name is rejected before any image lookup.
        if (actionName.length() <= 0) {
            throw new IllegalArgumentException("No filename specified");
        } else {
            // Prefer the bundled image, fall back to the drawable resource of the same name
            InputStream imageStream = Util.class.getClassLoader().getResourceAsStream(actionName + suffix);
            Bitmap imageBitmap = null;
            if (imageStream == null) {
                imageBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(actionName, "drawable", packageName));
            } else {
                imageBitmap = BitmapFactory.decodeStream(imageStream);
            }
            imageButton.setImageBitmap(imageBitmap);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the views are then removed from the root layout.
        super.onBackPressed();
        rootLayout.removeAllViews();
        VisxLandingPageModal.this.finish();
    }

    /**
     * An ImageButton that the bar's buttons subclass to say whether their action can currently
     * run, which setupImageButton reads to decide on the press highlight.
     */
    public abstract static class NavigationButton extends ImageButton {
        public NavigationButton(Context context) {
            super(context);
        }

        public abstract boolean isActionEnabled();
    }
}
