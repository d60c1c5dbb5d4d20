/*
 * Gson reads a match object into this type through the @SerializedName keys. Home and guest come
 * from Team1 and Team2, which are separate types. MatchDateTimeUTC is parsed into java.util.Date,
 * so its format must suit the Gson date handling.
 */
package de.sytevia.tifosi.model.openligadb

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Match (
    @SerializedName("MatchDateTimeUTC")
    var matchDateTimeUTC: Date,

    @SerializedName("MatchIsFinished")
    var matchIsFinished: Boolean,

    @SerializedName("MatchResults")
    var matchResults: List<MatchResult>,

    @SerializedName("Team1")
    var home: Team1,

    @SerializedName("Team2")
    var guest: Team2
)
