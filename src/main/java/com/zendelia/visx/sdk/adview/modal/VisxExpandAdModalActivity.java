/*
 * Shows an ad container full screen in its own activity, then gives it back to the view it came
 * from. The container is taken out of VisxAdSDKManager.expandedContainers by the ad unit id passed
 * in the intent. onCreate detaches the container from its current parent and remembers that
 * parent, either a VisxContainerWrapperView or a plain ViewGroup. It then places the container in
 * a translucent RelativeLayout with a close button on top. The close button, a back press and the
 * container's modal callback all lead to closeExpandedAd, which notifies the container, removes
 * the button and reattaches the container to the remembered parent before finishing.
 */
package com.zendelia.visx.sdk.adview.modal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.R;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer;
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView;

public class VisxExpandAdModalActivity extends Activity {

    public RelativeLayout modalLayout;
    public Button closeButton;
    public VisxAdViewContainer adContainer;
    /**
     * Set to closeExpandedAd and handed to the container, so the ad itself can close the modal the
     * same way the close button and back press do.
     */
    public VisxAdViewContainer.ModalViewCallback modalCallback;
    /**
     * onCreate sets at most one of this and originalParent, chosen by the type of the container's
     * parent; closeExpandedAd uses whichever one is set to give the container back.
     */
    public VisxContainerWrapperView containerWrapper;
    public ViewGroup originalParent;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an Activity;
     * the ad unit id is the key under which the container must already be stored in
     * VisxAdSDKManager.expandedContainers.
     */
    public static Intent createIntent(Context context, String adUnitId) {
        Intent intent = new Intent(context, VisxExpandAdModalActivity.class);
        intent.putExtra("ad_unit_id_key", adUnitId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String adUnitId = getIntent().getExtras().getString("ad_unit_id_key");
        if (adUnitId == null) {
            Log.d("VISX_SDK --->", "VisxExpandAdModalActivity onCreate failed. AdUnitId is null");
            finish();
        }
        // Before Android R the title bar and fullscreen flags are set here, because window
        // features must be requested before setContentView; on R and later the status bar is
        // hidden through the insets controller after the content is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        modalCallback = this::closeExpandedAd;
        // The entry is removed rather than read, so a second launch with the same id finds no
        // container and shows nothing.
        adContainer = VisxAdSDKManager.expandedContainers.remove(adUnitId);
        if (null != adContainer) {
            adContainer.setModalViewCallback(modalCallback);
            modalLayout = new RelativeLayout(this);

            /* If the AdContainer already has a parent, remember it (a VisxContainerWrapperView or any other
             * ViewGroup) and detach the AdContainer so it can be shown in this Activity.
             * The remembered parent gets the AdContainer back when the Modal is closed.
             * */
            if (null != adContainer.getParent()) {
                if (adContainer.getParent() instanceof VisxContainerWrapperView) {
                    containerWrapper = (VisxContainerWrapperView) adContainer.getParent();
                } else {
                    originalParent = (ViewGroup) adContainer.getParent();
                }
                ((ViewGroup) adContainer.getParent()).removeView(adContainer);
            }
            setContentView(modalLayout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                }
            }
            if (null != modalLayout && null != adContainer) {
                modalLayout.addView(adContainer);
                // An alpha of 0x33 over black gives a dim translucent backdrop behind the ad.
                modalLayout.setBackgroundColor(Color.parseColor("#33000000"));
            }
            if (null != adContainer) {
                adContainer.setLayoutParams(
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }

            if (null != modalLayout) {
                modalLayout.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            resetAdPosition(modalLayout);
            addCloseButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * Registers a listener that stays on the layout's view tree and, on every layout pass, moves
     * the container's first child back to Y 0, undoing any vertical offset it carried over.
     */
    public final void resetAdPosition(RelativeLayout expandedAdModalLayout) {
        expandedAdModalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (adContainer.getChildAt(0) != null) {
                    adContainer.getChildAt(0).setY(0);
                }
            }
        });
    }

    public final void addCloseButton() {
        closeButton = new Button(this);
        closeButton.setText("");
        closeButton.setBackground(getDrawable(R.drawable.ic_grey_close ));
        closeButton.setOnClickListener(view -> {
            closeExpandedAd();
        });
        // The button is added to the container last so it draws above the ad; closeExpandedAd
        // removes it before the container goes back to its parent.
        adContainer.addView(closeButton);

        float density = getResources().getDisplayMetrics().density;
        // Converts 30 dp to pixels: at density 2.0 this is 60, giving a 60 by 60 px button.
        int buttonSize = (int) (30 * density);

        RelativeLayout.LayoutParams buttonPosition = new RelativeLayout.LayoutParams(buttonSize, buttonSize);

        // The button is pinned to the top right of the first child through that child's id; if
        // there is no first child, its layout params are not set here.
        if (null != adContainer.getChildAt(0)) {
            int topViewId = adContainer.getChildAt(0).getId();
            buttonPosition.addRule(RelativeLayout.ALIGN_TOP, topViewId);
            buttonPosition.addRule(RelativeLayout.ALIGN_RIGHT, topViewId);
            closeButton.setLayoutParams(buttonPosition);
        }
    }

    public final void closeExpandedAd() {
        // View changes run on the main thread. When called from the main thread the block runs at
        // once, before finish below; otherwise it is posted and finish may come first.
        runOnUiThread(() -> {
            if (modalLayout != null)
                modalLayout.removeAllViews();
            if (adContainer != null) {
                adContainer.onCloseExpandedAd();

                if (closeButton != null) {
                    adContainer.removeView(closeButton);
                }

                // A view can have only one parent at a time, so any parent left after clearing the
                // modal layout is detached before the container is reattached.
                if (null != adContainer.getParent()) {
                    ((ViewGroup) adContainer.getParent()).removeView(adContainer);
                }

                if (null != containerWrapper) {
                    containerWrapper.attachAdContainer(adContainer);
                }

                if (null != originalParent) {
                    originalParent.addView(adContainer);
                }
            }
        });
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; closeExpandedAd still runs so the container is returned to
        // its original parent.
        super.onBackPressed();
        closeExpandedAd();
    }
}
