/*
 * Shows a list of Instagram query items in a RecyclerView, with one banner row when ads are on.
 * getItemViewType asks the base class for each row's type, onCreateViewHolder inflates the item or
 * ad layout for that type, and onBindViewHolder either fills an InstagramViewHolder with an item
 * or puts the Instagram banner into the ad row. Rows after the banner row are shifted back by one
 * so they reach the right item.
 */
package de.sytevia.tifosi.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetInstagramItemsForAppIdQuery

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.ads.AATKitWrapper

class InstagramItemAdapter(private val items: List<GetInstagramItemsForAppIdQuery.GetInstagramItemsForAppId>,
                           private val adController: AATKitWrapper,
                           private val showAds: Boolean) : AdapterWithAds() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        return if(viewType == typeContent) {
            // Inflate the custom layout
            val instagramView = inflater.inflate(R.layout.item_instagram, parent, false)

            // Return a new holder instance
            InstagramViewHolder(instagramView)
        } else {

            // Inflate the custom layout
            val adView = inflater.inflate(R.layout.item_ad, parent, false)

            // Return a new holder instance
            AdViewHolder(adView)
        }
    }

    /**
     * One extra row is added for the banner only when ads are shown and there are items.
     */
    override fun getItemCount(): Int {
        // An empty list gives zero rows even with ads on, so the banner never appears alone.
        return if (showAds && items.isNotEmpty()) {
            items.size + 1
        } else {
            items.size
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            typeContent -> {
                val holder = viewHolder as? InstagramViewHolder ?: return

                // With ads on and adPosition 1, rows 0, 2 and 3 show items 0, 1 and 2, and row 1
                // is the banner.
                val adjustedPosition = if (position > adPosition && showAds) {
                    position - 1
                } else {
                    position
                }
                val item = items[adjustedPosition]
                holder.bindData(item)
            }
            typeAd -> {
                // A banner is requested each time the ad row is bound, and bindAdViewHolder moves
                // it out of any earlier frame.
                val adView = adController.getBanner(AppConfig.squareFeedInsta)
                bindAdViewHolder(viewHolder, adView)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItemViewTypeForIAP(showAds, position)
    }
}
