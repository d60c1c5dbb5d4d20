/*
 * Gson reads one entry of a match's MatchResults list into this type: the points of Team1 and
 * Team2 and the result's name.
 */
package de.sytevia.tifosi.model.openligadb

import com.google.gson.annotations.SerializedName

data class MatchResult (

    @SerializedName("PointsTeam1")
    var pointsTeam1: Int,

    @SerializedName("PointsTeam2")
    var pointsTeam2: Int,

    @SerializedName("ResultName")
    var resultName: String
)
