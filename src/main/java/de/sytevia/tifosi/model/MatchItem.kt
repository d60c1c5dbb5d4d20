/*
 * Immutable record of one match in which every field, including result and date, is held as a
 * plain String.
 */
package de.sytevia.tifosi.model

data class MatchItem (
    val saison: String,
    val wettbewerb: String,
    val spieltag: String,
    val heim: String,
    val gast: String,
    val ergebnis: String,
    val datum: String,
    val bericht: String,
    val ticker: String
)
