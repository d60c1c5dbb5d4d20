/*
 * Shows news query items the same way NewsItemAdapter does, but binds its own rows so that the ad
 * row takes the banner set for league news. Row creation, the row count and the view types all
 * come from NewsItemAdapter.
 */
package de.sytevia.tifosi.adapter

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetNewsItemsForAppIdQuery

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.ads.AATKitWrapper

class LeagueNewsItemAdapter(private val items: List<GetNewsItemsForAppIdQuery.GetNewsItemsForAppId>,
                            private val adController: AATKitWrapper,
                            private val showAds: Boolean) : NewsItemAdapter(items, adController, showAds) {

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            typeContent -> {
                // Rows after the banner row are shifted back by one. With ads on and adPosition 1,
                // row 3 shows item 2.
                val adjustedPosition = if (position > adPosition && showAds) {
                    position-1
                } else {
                    position
                }
                val holder = viewHolder as? NewsViewHolder ?: return
                val item = items[adjustedPosition]
                holder.bindData(item)
            }
            typeAd -> {
                val adView = adController.getBanner(AppConfig.squareFeedLeagueNews)
                bindAdViewHolder(viewHolder, adView)
            }
        }
    }
}
