// Stand-in for the VISX ad SDK's helper class (not served): its callers use only its class loader.
package com.zendelia.visx.sdk.util;

public final class Util {

    private Util() {
    }
}
