// Stand-in for AATKit's BannerConfiguration: how many loaders a banner placement may run at once
// and whether ad spaces are counted by hand.
package com.taltator.addapptr

class BannerConfiguration() {
    var numberOfWorkers: Int = 2
    var isManualAdSpaceCounting: Boolean = false

    constructor(other: BannerConfiguration) : this() {
        numberOfWorkers = other.numberOfWorkers
        isManualAdSpaceCounting = other.isManualAdSpaceCounting
    }
}
