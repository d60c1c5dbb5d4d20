// Stand-in for the VISX ad SDK's store picture outcomes (not served).
package com.zendelia.visx.sdk.mraid.storepicture;

public enum StorePictureTaskOutcome {
    SUCCESS,
    ERROR_INVALID_ARGUMENT,
    ERROR_CONNECTION,
    ERROR_NO_SD_CARD,
    ERROR_SAVING,
    ERROR_IMAGE_TOO_BIG
}
