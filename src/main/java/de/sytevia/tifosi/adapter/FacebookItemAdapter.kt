/*
 * Shows a list of Facebook query items in a RecyclerView, with one banner row when ads are on.
 * getItemViewType asks the base class for each row's type, onCreateViewHolder inflates the item or
 * ad layout for that type, and onBindViewHolder either fills a FacebookViewHolder with an item or
 * puts a banner into the ad row. Rows after the banner row are shifted back by one so they reach
 * the right item.
 */
package de.sytevia.tifosi.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetFacebookItemsForAppIdQuery

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.ads.AATKitWrapper

class FacebookItemAdapter(private val items: List<GetFacebookItemsForAppIdQuery.GetFacebookItemsForAppId>,
                          private val adController: AATKitWrapper,
                          private val showAds: Boolean) : AdapterWithAds() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // Content rows reuse the Instagram item layout, which FacebookViewHolder reads its views
        // from.
        return if (viewType == typeContent) {
            // Inflate the custom layout
            val facebookView = inflater.inflate(R.layout.item_instagram, parent, false)

            // Return a new holder instance
            FacebookViewHolder(facebookView)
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
        // With ads on and one item there are two rows, and the banner at row 1 comes last.
        return if (showAds && items.isNotEmpty()) {
            items.size + 1
        } else {
            items.size
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            typeContent -> {
                val holder = viewHolder as? FacebookViewHolder ?: return

                // With ads on and adPosition 1, rows 0, 1, 2 and 3 show item 0, the banner, item 1
                // and item 2; row 0 needs no shift.
                val adjusedPosition = if (position > adPosition && showAds) {
                    position - 1
                } else {
                    position
                }
                val item = items[adjusedPosition]
                holder.bindData(item)
            }
            typeAd -> {
                // A banner is requested each time the ad row is bound, and bindAdViewHolder
                // detaches it from any frame it sat in before.
                val adView = adController.getBanner(AppConfig.squareFeedFacebook)
                bindAdViewHolder(viewHolder, adView)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItemViewTypeForIAP(showAds, position)
    }
}
