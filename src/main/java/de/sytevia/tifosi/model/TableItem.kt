/*
 * Immutable record of five String fields, so number-like values such as punkte must be parsed
 * before any arithmetic.
 */
package de.sytevia.tifosi.model

data class TableItem (
    val platz: String,
    val verein: String,
    val spiele: String,
    val verhaeltnis: String,
    val punkte: String
)
