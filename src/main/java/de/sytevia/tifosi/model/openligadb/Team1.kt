/*
 * Gson reads the Team1 object into this type, and Match exposes it as home; only TeamName is kept.
 */
package de.sytevia.tifosi.model.openligadb

import com.google.gson.annotations.SerializedName

data class Team1 (

    @SerializedName("TeamName")
    var teamName: String

)
