// Stand-in for AATKit's SmartAdServerVASTRequestParameters: the "ab" value of a video type
// (1 pre-roll, 2 mid-roll, 3 post-roll).
package com.taltator.addapptr.ad.vast

import com.taltator.addapptr.VASTRequestParameters

object SmartAdServerVASTRequestParameters {
    fun convertVideoTypeToParameterValue(videoType: VASTRequestParameters.VideoType?): String? =
        videoType?.let { (it.ordinal + 1).toString() }
}
