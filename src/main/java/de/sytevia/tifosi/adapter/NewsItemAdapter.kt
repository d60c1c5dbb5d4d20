/*
 * Lists news items in a RecyclerView and counts one banner row when showAds is true and the list
 * is not empty. Row positions after adPosition are shifted back by one to index items, and the
 * banner uses the AppConfig.squareFeedNews placement. The class is open, so subclasses may
 * override its members.
 */
package de.sytevia.tifosi.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetNewsItemsForAppIdQuery

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.ads.AATKitWrapper

open class NewsItemAdapter(
        private val items: List<GetNewsItemsForAppIdQuery.GetNewsItemsForAppId>,
        private val adController: AATKitWrapper,
        private val showAds: Boolean) : AdapterWithAds() {

    /**
     * Fixed at construction. A list of 0 or 1 items gets 1, so a single item is followed by the
     * slot; two or more items get 2.
     */
    override val adPosition: Int = if (items.size < 2) 1 else 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == typeContent) {
            val view = inflater.inflate(R.layout.item_news, parent, false)
            NewsViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_ad, parent, false)
            return AdViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return if (showAds && items.isNotEmpty()) {
            items.size + 1
        } else {
            items.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == typeContent) {
            if (holder is NewsViewHolder) {
                // items behind the ad slot are shifted by one
                val index = if (position > adPosition && showAds) {
                    position - 1
                } else {
                    position
                }
                // With three items and showAds, getItemCount is 4 and position 3 binds items[2].
                holder.bindData(items[index])
            }

        } else if (viewType == typeAd) {
            bindAdViewHolder(holder, adController.getBanner(AppConfig.squareFeedNews))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItemViewTypeForIAP(showAds, position)
    }
}
