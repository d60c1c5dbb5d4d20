// Stand-in for AATKit's DFPVASTRequestParameters: the "vpos" value of a video type.
package com.taltator.addapptr.ad.vast

import com.taltator.addapptr.VASTRequestParameters

object DFPVASTRequestParameters {
    fun convertVideoTypeToParameterValue(videoType: VASTRequestParameters.VideoType?): String? =
        videoType?.name?.lowercase()
}
