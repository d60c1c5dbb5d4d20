// Stand-in for AATKit's VASTRequestParameters: the video type and VAST version a VAST request
// asks for.
package com.taltator.addapptr

open class VASTRequestParameters(var videoType: VideoType? = null, var VASTVersion: Int? = null) {
    enum class VideoType {
        PREROLL,
        MIDROLL,
        POSTROLL
    }
}
