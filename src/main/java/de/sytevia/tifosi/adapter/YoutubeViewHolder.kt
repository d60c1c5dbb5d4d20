package de.sytevia.tifosi.adapter

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetYoutubeItemsForAppIdQuery
import com.squareup.picasso.Picasso

import de.sytevia.tifosi.R

/**
 * Fills one video card from a row of the video query. Views are looked up once at construction,
 * and bindData writes source, age, title, counts, duration and thumbnail into them. Because
 * RecyclerView reuses holders, each call replaces the previous card's click listener, which opens
 * the row's link.
 */
class YoutubeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  private val coCard: CardView = itemView.findViewById(R.id.coCard)
  private val tvYoutubeSource: TextView = itemView.findViewById(R.id.tvYoutubeSource)
  private val tvYoutubeDate: TextView = itemView.findViewById(R.id.tvYoutubeDate)
  private val tvYoutubeLikes: TextView = itemView.findViewById(R.id.tvYoutubeLikes)
  private val tvYoutubeViewCount: TextView = itemView.findViewById(R.id.tvYoutubeViewCount)
  private val tvYoutubeDuration: TextView = itemView.findViewById(R.id.tvYoutubeDuration)
  private val tvYoutubeTitle: TextView = itemView.findViewById(R.id.tvYoutubeTitle)
  private val ivYoutubeImage: ImageView = itemView.findViewById(R.id.ivYoutubeImage)

  fun bindData(item: GetYoutubeItemsForAppIdQuery.GetYoutubeItemsForAppId) {
    // The listener captures the bound item, so a tap opens the link of the row bound most
    // recently.
    coCard.setOnClickListener{
      val url = item.link()
      itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
    // pub_date is multiplied by 1000 to turn seconds into milliseconds. With minute resolution, a
    // video published 90 seconds ago shows as 1 minute ago.
    tvYoutubeDate.text = DateUtils.getRelativeTimeSpanString(
      item.pub_date().toLong() * 1000,
      System.currentTimeMillis(),
      DateUtils.MINUTE_IN_MILLIS
    )
    tvYoutubeSource.text = item.source()
    // The title is parsed as HTML, so entities such as &amp; show as characters.
    tvYoutubeTitle.text = Html.fromHtml(item.title())
    tvYoutubeLikes.text = item.like_count().toString()
    tvYoutubeViewCount.text = item.view_count().toString()
    // The duration is shown as its raw toString value, with no time formatting.
    tvYoutubeDuration.text = item.duration().toString()
    // Picasso loads the thumbnail asynchronously, so it may appear after the text fields.
    Picasso.get().load(item.image_url()).into(ivYoutubeImage)
  }
}
