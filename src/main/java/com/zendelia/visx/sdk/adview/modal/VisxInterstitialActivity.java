/*
 * Shows an interstitial ad container full screen and destroys it when closed. The container is
 * taken out of VisxAdSDKManager.interstitialContainers by the ad unit id in the intent. onCreate
 * registers this activity in VisxAdSDKManager.contextMap and wires closeInterstitial as the
 * container's modal callback. It then moves the container into a RelativeLayout and, when remote
 * config has no placement parameters for the ad unit, paints the background with the color from
 * the intent. If the container is missing or has no child view, the activity closes at once.
 * closeInterstitial destroys the container instead of handing it back, and because the map entry
 * is removed, it is not shown here again.
 */
package com.zendelia.visx.sdk.adview.modal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer;
import com.zendelia.visx.sdk.adview.webview.VisxAdView;
import com.zendelia.visx.sdk.logger.LogType;
import com.zendelia.visx.sdk.logger.VISXLog;
import com.zendelia.visx.sdk.logger.VisxLogLevel;
import com.zendelia.visx.sdk.remote_config.RemoteConfigHandler;
import com.zendelia.visx.sdk.remote_config.model.ParametersItem;

import java.util.List;

public class VisxInterstitialActivity extends Activity {
    public static final String TAG = "VisxInterstitialActivity";
    public RelativeLayout modalLayout = null;
    public VisxAdViewContainer adContainer;
    public VisxAdViewContainer.ModalViewCallback modalCallback;

    /**
     * colorResource is either a color resource id or an ARGB color int; -1 means no background
     * color is applied.
     */
    public static Intent createIntent(Context context, String adUnitId, int colorResource) {
        Intent intent = new Intent(context, VisxInterstitialActivity.class);
        intent.putExtra("ad_unit_id_key", adUnitId);
        intent.putExtra("color_key", colorResource);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String adUnitId = getIntent().getExtras().getString("ad_unit_id_key");
        // Bundle.getInt returns 0 when the extra is absent; applyBackgroundColor then treats 0 as
        // a resource id, the lookup fails, and the failure is caught and logged.
        int colorResource = getIntent().getExtras().getInt("color_key");

        if (adUnitId == null) {
            Log.d("VISX_SDK --->", "VisxInterstitialActivity onCreate failed. AdUnitId is null");
            finish();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        modalCallback = this::closeInterstitial;
        adContainer = VisxAdSDKManager.interstitialContainers.remove(adUnitId);
        if (null != adContainer) {
            // Stores this activity in the shared map under "context.key", replacing any activity
            // stored there before.
            VisxAdSDKManager.contextMap.put("context.key", this);
            // A first child is taken as the ad content. Without one, the modal closes and the
            // container is marked consumed.
            if (adContainer.getChildAt(0) != null) {
                adContainer.setModalViewCallback(modalCallback);
                modalLayout = new RelativeLayout(this);
                if (null != adContainer.getParent()) {
                    ((ViewGroup) adContainer.getParent()).removeView(adContainer);
                }
                modalLayout.addView(adContainer);
                modalLayout.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                setContentView(modalLayout);
                // Apply the background color only when the remote config has no placement parameters for this ad unit
                RemoteConfigHandler remoteConfigHandler = RemoteConfigHandler.instance;
                if (remoteConfigHandler != null) {
                    List<ParametersItem> list = remoteConfigHandler.getParameters(adUnitId, "placement");
                    if (list.isEmpty()) {
                        applyBackgroundColor(colorResource);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                }
            } else {
                closeInterstitial();
                // This call comes after closeInterstitial has already called onDestroy on the
                // container and finish on the activity.
                adContainer.interstitialConsumed();
            }
        } else {
            Log.d("VISX_SDK --->", "Visx AdViewContainer in Interstitial is null. Closing Interstitial Modal");
            closeInterstitial();
        }
    }

    /**
     * An int is negative only when its alpha byte is 0x80 or more. For example, opaque black
     * 0xFF000000 is -16777216 and is applied as is. A color with lower alpha, such as 0x33000000,
     * is positive and is looked up as a resource id. -1 is opaque white, so white cannot be passed
     * as a color value.
     */
    public final void applyBackgroundColor(int colorResource) {
        if (modalLayout != null && colorResource != -1) {
            try {
                // Negative values are ARGB colors, others are color resource ids
                if (colorResource < 0) {
                    modalLayout.setBackgroundColor(colorResource);
                } else {
                    modalLayout.setBackgroundColor(ContextCompat.getColor(this, colorResource));
                }
            } catch (Exception e) {
                Log.e("VISX_SDK --->", "Color int resource for Interstitial Ad cannot be applied");
            }
        }
    }

    /**
     * Can run from onCreate before modalLayout exists, so each step checks for null. The views are
     * cleared on the main thread, and finish is called either way.
     */
    public final void closeInterstitial() {
        if (adContainer != null) {
            adContainer.onDestroy();
        }
        if (modalLayout != null) {
            runOnUiThread(() -> modalLayout.removeAllViews());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back presses are forwarded to the ad as a "visxOnBackPressed" event; super has already
        // started finishing the activity, and the interstitial then closes as on its own close.
        if (adContainer.getChildAt(0) instanceof VisxAdView) {
            ((VisxAdView) adContainer.getChildAt(0)).sendEvent("visxOnBackPressed");
        }
        closeInterstitial();
    }

    /**
     * Reports an interstitial failure as a REMOTE_ERROR at ERROR level through VISXLog, putting
     * "InterstitialFailed : " before the given tag.
     */
    public static void logInterstitialFailed(String tag, VisxAdSDKManager visxAdSDKManager) {
        VISXLog.log(LogType.REMOTE_ERROR, TAG, "InterstitialFailed : " + tag, VisxLogLevel.ERROR, "start", visxAdSDKManager);
    }
}
