// Stand-in for the VISX ad SDK's log types (not served).
package com.zendelia.visx.sdk.logger;

public enum LogType {
    REMOTE_ERROR
}
