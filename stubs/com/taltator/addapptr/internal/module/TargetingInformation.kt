// Stand-in for AATKit's TargetingInformation: keyword targeting (keyword to values).
package com.taltator.addapptr.internal.module

internal class TargetingInformation(var keywordTargetingMap: Map<String, List<String>>?)
