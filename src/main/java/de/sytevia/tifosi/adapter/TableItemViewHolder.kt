/*
 * Copies a table entry's five values into the row's text fields as given. It also highlights the
 * configured team and stripes the row background by position.
 */
package de.sytevia.tifosi.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.model.TableItem

class TableItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val coTableItem: ViewGroup = itemView.findViewById(R.id.coTableItem)
    private val tvPosition: TextView = itemView.findViewById(R.id.tvPosition)
    private val tvTeam: TextView = itemView.findViewById(R.id.tvTeam)
    private val tvMatches: TextView = itemView.findViewById(R.id.tvMatches)
    private val tvGoals: TextView = itemView.findViewById(R.id.tvGoals)
    private val tvPoints: TextView = itemView.findViewById(R.id.tvPoints)
    /**
     * The club field's default colors are read from the layout at construction. They are restored
     * for rows that are not the configured team.
     */
    private val teamColors = tvTeam.textColors

    fun bindData(item: TableItem, position: Int) {
        tvPosition.text = item.platz
        tvTeam.text = item.verein
        tvMatches.text = item.spiele
        tvGoals.text = item.verhaeltnis
        tvPoints.text = item.punkte
        // A club name that contains AppConfig.team is drawn bold in the accent color, any other plain.
        if (item.verein.contains(AppConfig.team)) {
            tvTeam.setTextColor(ContextCompat.getColor(itemView.context, R.color.accent))
            tvTeam.typeface = Typeface.DEFAULT_BOLD
        } else {
            tvTeam.setTextColor(teamColors)
            tvTeam.typeface = Typeface.DEFAULT
        }
        // alternating row background
        if (position % 2 == 0) {
            coTableItem.setBackgroundColor(Color.LTGRAY)
        } else {
            coTableItem.setBackgroundColor(Color.WHITE)
        }
    }

}
