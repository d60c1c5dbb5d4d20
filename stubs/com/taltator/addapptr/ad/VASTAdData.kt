// Stand-in for AATKit's VASTAdData: the VAST document a VAST request answered with.
package com.taltator.addapptr.ad

class VASTAdData(val vastContent: String)
