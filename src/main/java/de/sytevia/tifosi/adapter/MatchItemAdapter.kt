/*
 * Lists match rows in a RecyclerView and, when showAds is true and the list is not empty, counts
 * one extra row for a banner. The shared base class supplies the view types and binds the banner,
 * while this adapter maps each row position back to an index into items.
 */
package de.sytevia.tifosi.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.sytevia.tifosi.R
import de.sytevia.tifosi.ads.AATKitWrapper
import de.sytevia.tifosi.model.MatchItem

class MatchItemAdapter(
        private val items: List<MatchItem>,
        private val adController: AATKitWrapper,
        private val placementId: Int,
        pos: Int,
        private val showAds: Boolean) : AdapterWithAds() {

    /**
     * Taken from the constructor's pos. It marks where the banner slot sits, so content rows after
     * it read one item back.
     */
    override val adPosition: Int = pos

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == typeContent) {
            val view = inflater.inflate(R.layout.item_match, parent, false)
            MatchItemViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_ad, parent, false)
            AdViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return if (showAds && items.isNotEmpty()) {
            // One row more than there are items, for the banner. With no items nothing is added,
            // so an empty list gets no lone ad row.
            items.size + 1
        } else {
            items.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == typeContent) {
            if (holder is MatchItemViewHolder) {
                // items behind the ad slot are shifted by one
                val index = if (position > adPosition && showAds) {
                    position - 1
                } else {
                    position
                }
                // With adPosition 3 and showAds, position 4 binds items[3]. Positions below the
                // slot bind the same index as their position.
                holder.bindData(items[index])
            }

        } else if (viewType == typeAd) {
            bindAdViewHolder(holder, adController.getBanner(placementId))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItemViewTypeForIAP(showAds, position)
    }
}
