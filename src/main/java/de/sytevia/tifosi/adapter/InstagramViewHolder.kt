/*
 * Fills one Instagram item row. A tap on the card opens the item's link with an ACTION_VIEW
 * intent. The row shows a relative publish time, the source only when there is one, a coloured
 * caption, and the like and comment counts, and Picasso loads the image.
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

import com.amazonaws.amplify.generated.graphql.GetInstagramItemsForAppIdQuery
import com.squareup.picasso.Picasso

import de.sytevia.tifosi.R
import de.sytevia.tifosi.util.AppUtils

class InstagramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val coCard: CardView = itemView.findViewById(R.id.coCard)
    private val tvInstagramDate: TextView = itemView.findViewById(R.id.tvInstagramDate)
    private val tvInstagramSource: TextView = itemView.findViewById(R.id.tvInstagramSource)
    private val tvInstagramCaption: TextView = itemView.findViewById(R.id.tvInstagramCaption)
    private val tvInstagramLikes: TextView = itemView.findViewById(R.id.tvInstagramLikes)
    private val tvInstagramComments: TextView = itemView.findViewById(R.id.tvInstagramComments)
    private val ivInstagramImage: ImageView = itemView.findViewById(R.id.ivInstagramImage)

    fun bindData(item: GetInstagramItemsForAppIdQuery.GetInstagramItemsForAppId) {
        // The listener captures this item, so a recycled holder opens the link of the item it was
        // last bound to.
        coCard.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.link()))
            itemView.context.startActivity(intent)
        }

        // pub_date is taken as seconds and turned into milliseconds. With the minute resolution,
        // the span is never shown in seconds.
        tvInstagramDate.text = DateUtils.getRelativeTimeSpanString(item.pub_date() * 1000L, System.currentTimeMillis(), 60000L)

        // For a null source, isEmpty() gives null, which is not false, so both null and empty
        // sources hide the line. Visibility is set in both branches because a recycled holder
        // keeps the previous row's state.
        if (item.source()?.isEmpty() != false) {
            tvInstagramSource.visibility = View.GONE
        } else {
            tvInstagramSource.visibility = View.VISIBLE
            tvInstagramSource.text = item.source()
        }

        tvInstagramCaption.text = AppUtils.colorText(item.caption(), itemView.context)
        // Counts become text through templates; passing an Int to setText would be read as a
        // resource ID.
        tvInstagramLikes.text = "${item.likes_count()}"
        tvInstagramComments.text = "${item.comments_count()}"
        Picasso.get().load(item.image_url()).into(ivInstagramImage)
    }
}
