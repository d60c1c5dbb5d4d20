// Stand-in for the VISX ad SDK's ad view container (not served): the view group holding an ad view.
package com.zendelia.visx.sdk.adview.container;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class VisxAdViewContainer extends RelativeLayout {

    /** Closes the modal that shows this container. */
    public interface ModalViewCallback {
        void close();
    }

    public ModalViewCallback modalViewCallback;
    public boolean consumed;

    public VisxAdViewContainer(Context context) {
        super(context);
    }

    public void setModalViewCallback(ModalViewCallback modalViewCallback) {
        this.modalViewCallback = modalViewCallback;
    }

    /** The expanded modal is gone: nothing is left to close. */
    public void onCloseExpandedAd() {
        modalViewCallback = null;
    }

    public void interstitialConsumed() {
        consumed = true;
    }

    /** Destroys the ad views and empties the container. */
    public void onDestroy() {
        modalViewCallback = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof WebView) {
                ((WebView) getChildAt(i)).destroy();
            }
        }
        removeAllViews();
    }
}
