package de.sytevia.tifosi.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.sytevia.tifosi.R
import de.sytevia.tifosi.model.openligadb.Match
import de.sytevia.tifosi.util.AppUtils

import java.util.Date

/**
 * Shows matches in list order and shows a date label on a row whose kickoff is later than the one
 * bound before it.
 */
class OpenLigaDbMatchesAdapter(private val items: List<Match>) : RecyclerView.Adapter<OpenLigaDbMatchesAdapter.OpenLigaDbMatchViewHolder>() {

    // one day before the first match, so the first item always shows its date label
    var dateBefore = items[0].matchDateTimeUTC.time - 24 * 60 * 60 * 1000

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OpenLigaDbMatchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_open_liga_db_match, parent, false)
        return OpenLigaDbMatchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: OpenLigaDbMatchViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    inner class OpenLigaDbMatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val coDateLabel: FrameLayout = itemView.findViewById(R.id.coDateLabel)
        private val tvDateLabel: TextView = itemView.findViewById(R.id.tvDateLabel)
        private val tvMatch: TextView = itemView.findViewById(R.id.tvMatch)
        private val tvResult: TextView = itemView.findViewById(R.id.tvResult)

        fun bindData(item: Match) {
            // dateBefore holds the kickoff of the row bound last, so whether the label shows
            // depends on bind order, not on position.
            if (item.matchDateTimeUTC.after(Date(dateBefore))) {
                coDateLabel.visibility = View.VISIBLE
            } else {
                coDateLabel.visibility = View.GONE
            }
            // The helper takes seconds, so 1,500,000,000,000 ms becomes 1,500,000,000 s before the
            // Int conversion.
            tvDateLabel.text = AppUtils.getDateTimeFromTimestamp((item.matchDateTimeUTC.time / 1000).toInt())
            // When results exist, indexes 0 and 1 are read and shown as "a:b (c:d)", the second in
            // parentheses.
            if (item.matchResults.isNotEmpty()) {
                val result1 = item.matchResults[0]
                val result2 = item.matchResults[1]
                tvResult.text = "${result1.pointsTeam1}:${result1.pointsTeam2} (${result2.pointsTeam1}:${result2.pointsTeam2})"
            }
            val match = item.home.teamName + " - " + item.guest.teamName
            tvMatch.text = match
            // A pairing that contains "Dortmund" is drawn bold in the accent color.
            if (match.contains("Dortmund")) {
                tvMatch.setTextColor(ContextCompat.getColor(itemView.context, R.color.accent))
                tvMatch.typeface = Typeface.DEFAULT_BOLD
            }
            // Stored for comparison with the next row that gets bound.
            dateBefore = item.matchDateTimeUTC.time

        }
    }
}
