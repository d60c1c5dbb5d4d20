// Stand-in for AATKit's NonIABConsent enum.
package com.taltator.addapptr

enum class NonIABConsent {
    OBTAINED,
    WITHHELD,
    UNKNOWN
}
