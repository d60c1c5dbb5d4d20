// Stand-in for the VISX ad SDK's remote config (not served): holds the parameters it was given.
package com.zendelia.visx.sdk.remote_config;

import com.zendelia.visx.sdk.remote_config.model.ParametersItem;

import java.util.ArrayList;
import java.util.List;

public class RemoteConfigHandler {

    public static RemoteConfigHandler instance;

    public final List<ParametersItem> parameters;

    public RemoteConfigHandler(List<ParametersItem> parameters) {
        this.parameters = parameters;
    }

    /** The parameters of the given type for the ad unit. */
    public List<ParametersItem> getParameters(String adUnitId, String type) {
        List<ParametersItem> result = new ArrayList<>();
        for (ParametersItem item : parameters) {
            if (item.adUnitId.equals(adUnitId) && item.type.equals(type)) {
                result.add(item);
            }
        }
        return result;
    }
}
