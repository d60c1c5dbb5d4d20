/*
 * Holds the row view used for a banner and looks up its frame, which stays null if the layout
 * lacks that view.
 */
package de.sytevia.tifosi.adapter

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import de.sytevia.tifosi.R

class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var adFrame: FrameLayout? = itemView.findViewById(R.id.ad_view)
}
