package de.sytevia.tifosi.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.model.openligadb.Match
import de.sytevia.tifosi.util.AppUtils

import java.util.Date

/**
 * Shows matches in list order and shows a date label on a row whose kickoff is later than the one
 * of the row above it.
 */
class OpenLigaDbMatchesAdapter(private val items: List<Match>) : RecyclerView.Adapter<OpenLigaDbMatchesAdapter.OpenLigaDbMatchViewHolder>() {

    // one day before the first match, so the first item always shows its date label
    private val beforeFirst = (items.firstOrNull()?.matchDateTimeUTC?.time ?: 0) - 24 * 60 * 60 * 1000
    var dateBefore = beforeFirst

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OpenLigaDbMatchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_open_liga_db_match, parent, false)
        return OpenLigaDbMatchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: OpenLigaDbMatchViewHolder, position: Int) {
        // Each row compares with the row above, the first with one day before itself, whatever
        // order rows are bound in.
        dateBefore = items.getOrNull(position - 1)?.matchDateTimeUTC?.time ?: beforeFirst
        holder.bindData(items[position])
    }

    inner class OpenLigaDbMatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val coDateLabel: FrameLayout = itemView.findViewById(R.id.coDateLabel)
        private val tvDateLabel: TextView = itemView.findViewById(R.id.tvDateLabel)
        private val tvMatch: TextView = itemView.findViewById(R.id.tvMatch)
        private val tvResult: TextView = itemView.findViewById(R.id.tvResult)
        private val matchColors = tvMatch.textColors

        fun bindData(item: Match) {
            // dateBefore holds the kickoff of the row above, set by onBindViewHolder.
            if (item.matchDateTimeUTC.after(Date(dateBefore))) {
                coDateLabel.visibility = View.VISIBLE
            } else {
                coDateLabel.visibility = View.GONE
            }
            // The helper takes seconds, so 1,500,000,000,000 ms becomes 1,500,000,000 s before the
            // Int conversion.
            tvDateLabel.text = AppUtils.getDateTimeFromTimestamp((item.matchDateTimeUTC.time / 1000).toInt())
            // When results exist, indexes 0 and 1 are read and shown as "a:b (c:d)", the second in
            // parentheses; a single result is shown as "a:b", and none leaves the field empty.
            if (item.matchResults.isNotEmpty()) {
                val result1 = item.matchResults[0]
                val result2 = item.matchResults.getOrNull(1)
                tvResult.text = "${result1.pointsTeam1}:${result1.pointsTeam2}" + (result2?.let { " (${it.pointsTeam1}:${it.pointsTeam2})" } ?: "")
            } else {
                tvResult.text = ""
            }
            val match = item.home.teamName + " - " + item.guest.teamName
            tvMatch.text = match
            // A pairing that contains AppConfig.team is drawn bold in the accent color, any other plain.
            if (match.contains(AppConfig.team)) {
                tvMatch.setTextColor(ContextCompat.getColor(itemView.context, R.color.accent))
                tvMatch.typeface = Typeface.DEFAULT_BOLD
            } else {
                tvMatch.setTextColor(matchColors)
                tvMatch.typeface = Typeface.DEFAULT
            }

        }
    }
}
