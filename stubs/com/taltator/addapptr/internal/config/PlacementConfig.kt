// Stand-in for AATKit's PlacementConfig: a placement's impression caps (0 means no cap;
// minTimeBetweenImpressions in seconds).
package com.taltator.addapptr.internal.config

internal class PlacementConfig(
    val maxImpressionsPerSession: Int = 0,
    val maxImpressionsPerHour: Int = 0,
    val maxImpressionsPerDay: Int = 0,
    val minTimeBetweenImpressions: Int = 0
)
