// Stand-in for AATKit's ConsentHelper: the consent state, set by the publisher (or a test):
// whether consent is required, the IAB consent string, the simple consent and the non-IAB
// consent per network (UNKNOWN until set).
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent

internal object ConsentHelper {
    var isConsentRequired: Boolean = false

    private var consentString: String? = null
    private var simpleConsent = NonIABConsent.UNKNOWN
    private val networkConsents = mutableMapOf<AdNetwork, NonIABConsent>()

    fun getConsentString(): String? = consentString

    fun setConsentString(value: String?) {
        consentString = value
    }

    fun getSimpleConsent(): NonIABConsent = simpleConsent

    fun setSimpleConsent(value: NonIABConsent) {
        simpleConsent = value
    }

    fun getConsentForNetwork(network: AdNetwork): NonIABConsent = networkConsents[network] ?: NonIABConsent.UNKNOWN

    fun setConsentForNetwork(network: AdNetwork, consent: NonIABConsent) {
        networkConsents[network] = consent
    }

    /** The advertising id may be used when no consent is required or the user gave consent. */
    fun addApptrHasConsentForAdId(): Boolean = !isConsentRequired || simpleConsent == NonIABConsent.OBTAINED
}
