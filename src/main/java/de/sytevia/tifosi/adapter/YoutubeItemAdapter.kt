package de.sytevia.tifosi.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetYoutubeItemsForAppIdQuery

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.ads.AATKitWrapper

/**
 * Adapter for the YouTube feed that can reserve one row for an ad among the video rows.
 */
open class YoutubeItemAdapter(
  private val items: List<GetYoutubeItemsForAppIdQuery.GetYoutubeItemsForAppId>,
  private val adController: AATKitWrapper,
  private val showAds: Boolean
) : AdapterWithAds() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val holder: RecyclerView.ViewHolder
    // Every view type other than content gets the ad layout.
    if (viewType == typeContent) {
      val view = inflater.inflate(R.layout.item_youtube, parent, false)
      holder = YoutubeViewHolder(view)
    } else {
      val view = inflater.inflate(R.layout.item_ad, parent, false)
      holder = AdViewHolder(view)
    }
    return holder
  }

  /**
   * With ads on there is one extra row for the single ad slot, so 10 videos give 11 rows and
   * none give none.
   */
  override fun getItemCount(): Int = if (showAds && items.isNotEmpty()) items.size + 1 else items.size

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val type = getItemViewType(position)
    if (type == typeContent) {
      val dataHolder = holder as? YoutubeViewHolder
      dataHolder?.let {
        // Items after the ad slot are shifted by one position
        val i = if (position > adPosition && showAds) position - 1 else position
        // For example, if adPosition is 2, row 5 binds items[4], while rows 0 and 1 bind
        // items[0] and items[1].
        dataHolder.bindData(items[i])
      }
    } else if (type == typeAd) {
      // The banner comes from the ad controller for the YouTube feed slot.
      bindAdViewHolder(holder, adController.getBanner(AppConfig.squareFeedYoutube))
    }
  }

  override fun getItemViewType(position: Int): Int = getItemViewTypeForIAP(showAds, position)
}
