// Stand-in for the VISX ad SDK's logger (not served): writes the entry to the device log only.
package com.zendelia.visx.sdk.logger;

import android.util.Log;

import com.zendelia.visx.sdk.VisxAdSDKManager;

public final class VISXLog {

    private VISXLog() {
    }

    public static void log(LogType type, String tag, String message, VisxLogLevel level, String method, VisxAdSDKManager manager) {
        Log.println(level.priority, tag, type + " " + method + ": " + message);
    }
}
