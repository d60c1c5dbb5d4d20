/*
 * Fills one tweet card from a row of the tweet query. The views are looked up once when the holder
 * is built, and each bindData call then writes that row's user, age, text, counts and images into
 * them. Because RecyclerView reuses holders, every call also replaces the card's click listener,
 * which opens the row's link.
 */
package de.sytevia.tifosi.adapter

import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetTwitterItemsForAppIdQuery
import com.squareup.picasso.Picasso

import de.sytevia.tifosi.R
import de.sytevia.tifosi.util.AppUtils

class TwitterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  private val coCard: CardView = itemView.findViewById(R.id.coCard)
  private val ivTwitterAvatar: ImageView = itemView.findViewById(R.id.ivTwitterAvatar)
  private val tvTwitterUser: TextView = itemView.findViewById(R.id.tvTwitterUser)
  private val tvTwitterDate: TextView = itemView.findViewById(R.id.tvTwitterDate)
  private val tvTwitterText: TextView = itemView.findViewById(R.id.tvTwitterText)
  private val tvTwitterLikes: TextView = itemView.findViewById(R.id.tvTwitterLikes)
  private val tvTwitterRetweets: TextView = itemView.findViewById(R.id.tvTwitterRetweets)
  private val ivTwitterPostImage: ImageView = itemView.findViewById(R.id.ivTwitterPostImage)

  fun bindData(item: GetTwitterItemsForAppIdQuery.GetTwitterItemsForAppId) {
    // The listener captures the bound item, so a tap opens the link of the row bound most
    // recently.
    coCard.setOnClickListener{
      val url = item.link()
      itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
    Picasso.get().load(item.avatar()).into(ivTwitterAvatar)
    tvTwitterUser.text = String.format("@%s", item.user())
    // created_at is multiplied by 1000 to turn seconds into milliseconds. With minute resolution,
    // something 90 seconds old shows as 1 minute ago.
    tvTwitterDate.text = DateUtils.getRelativeTimeSpanString(
      item.created_at().toLong() * 1000,
      System.currentTimeMillis(),
      DateUtils.MINUTE_IN_MILLIS
    )
    tvTwitterText.text = AppUtils.colorText(item.text(), itemView.context)
    tvTwitterLikes.text = item.favorite_count().toString()
    tvTwitterRetweets.text = item.retweet_count().toString()
    // Picasso loads asynchronously, so the post image may appear after the text fields.
    Picasso.get().load(item.image_url()).into(ivTwitterPostImage)
  }
}
