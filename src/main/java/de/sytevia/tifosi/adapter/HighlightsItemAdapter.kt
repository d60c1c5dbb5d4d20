/*
 * Shows YouTube query items the same way YoutubeItemAdapter does, but binds its own rows so that
 * the ad row takes the banner set for highlights. Row creation, the row count and the view types
 * all come from YoutubeItemAdapter.
 */
package de.sytevia.tifosi.adapter

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetYoutubeItemsForAppIdQuery

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.ads.AATKitWrapper

class HighlightsItemAdapter(private val items: List<GetYoutubeItemsForAppIdQuery.GetYoutubeItemsForAppId>, private val adController: AATKitWrapper, private val showAds: Boolean) : YoutubeItemAdapter(items, adController, showAds) {

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            typeContent -> {
                // Rows after the banner row are shifted back by one. With ads on, row 2 shows item
                // 1 and row 0 shows item 0.
                val adjustedPosition = if (position > adPosition && showAds) {
                    position-1
                } else {
                    position
                }
                val holder = viewHolder as? YoutubeViewHolder ?: return
                val item = items[adjustedPosition]
                holder.bindData(item)
            }
            typeAd -> {
                val adView = adController.getBanner(AppConfig.squareFeedHighlights)
                bindAdViewHolder(viewHolder, adView)
            }
        }
    }
}
