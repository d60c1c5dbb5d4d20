// Stand-in for AATKit's AdNetwork enum: the networks the project's code names, plus EMPTY, the
// plain placeholder network of this stand-in.
package com.taltator.addapptr

enum class AdNetwork {
    EMPTY,
    DFP,
    RUBICON,
    SMARTAD,
    SPOTX
}
