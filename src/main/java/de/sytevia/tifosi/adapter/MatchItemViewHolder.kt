/*
 * Binds one match into a row: the tournament with its optional matchday, the kickoff text, both
 * teams and the result. A kickoff is shown in red when the match has no result yet.
 */
package de.sytevia.tifosi.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.sytevia.tifosi.R
import de.sytevia.tifosi.model.MatchItem

class MatchItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTournament: TextView = itemView.findViewById(R.id.tvTournament)
    private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
    private val tvTeamHome: TextView = itemView.findViewById(R.id.tvTeamHome)
    private val tvTeamAway: TextView = itemView.findViewById(R.id.tvTeamAway)
    private val tvResult: TextView = itemView.findViewById(R.id.tvResult)
    /**
     * These colors are read from the inflated layout before any bind, so a recycled row can drop
     * the red color again.
     */
    private val dateColors = tvDate.textColors

    fun bindData(item: MatchItem) {
        if (TextUtils.isEmpty(item.spieltag)) {
            tvTournament.text = item.wettbewerb
        } else {
            tvTournament.text = String.format("%s | %s", item.spieltag, item.wettbewerb)
        }
        if (TextUtils.isEmpty(item.ergebnis)) {
            // A null or empty result adds the not-yet-final note. replace turns every capital T
            // into ", ", so a date and time joined by T read as "date, time" followed by Uhr.
            tvDate.text = String.format("%sUhr (noch nicht endgültig terminiert)", item.datum).replace("T", ", ")
            tvDate.setTextColor(Color.RED)
        } else {
            tvDate.text = String.format("%sUhr", item.datum).replace("T", ", ")
            tvDate.setTextColor(dateColors)
        }
        tvTeamHome.text = item.heim
        tvTeamAway.text = item.gast
        tvResult.text = item.ergebnis
    }
}
