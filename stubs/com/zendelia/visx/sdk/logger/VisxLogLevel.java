// Stand-in for the VISX ad SDK's log levels (not served).
package com.zendelia.visx.sdk.logger;

import android.util.Log;

public enum VisxLogLevel {
    ERROR(Log.ERROR);

    public final int priority;

    VisxLogLevel(int priority) {
        this.priority = priority;
    }
}
