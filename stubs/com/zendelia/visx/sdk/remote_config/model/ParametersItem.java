// Stand-in for the VISX ad SDK's remote config parameter (not served).
package com.zendelia.visx.sdk.remote_config.model;

public class ParametersItem {

    public final String adUnitId;
    public final String type;

    public ParametersItem(String adUnitId, String type) {
        this.adUnitId = adUnitId;
        this.type = type;
    }
}
