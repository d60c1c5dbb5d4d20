// Stand-in for the VISX ad SDK's container wrapper (not served): the view an ad container sits in.
package com.zendelia.visx.sdk.adview.container;

import android.content.Context;
import android.widget.FrameLayout;

public class VisxContainerWrapperView extends FrameLayout {

    public VisxContainerWrapperView(Context context) {
        super(context);
    }

    public void attachAdContainer(VisxAdViewContainer adContainer) {
        addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
