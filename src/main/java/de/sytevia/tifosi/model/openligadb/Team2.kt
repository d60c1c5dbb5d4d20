/*
 * Gson reads the Team2 object into this type, and Match exposes it as guest; only TeamName is
 * kept.
 */
package de.sytevia.tifosi.model.openligadb

import com.google.gson.annotations.SerializedName

data class Team2 (

    @SerializedName("TeamName")
    var teamName: String

)
