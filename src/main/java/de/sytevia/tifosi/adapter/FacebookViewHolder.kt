/*
 * Fills one Facebook item row. A tap on the card opens the item's link with an ACTION_VIEW intent.
 * The row shows a relative publish time, the source, a coloured caption, and the like and comment
 * counts, and Picasso loads the image into the row.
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

import com.amazonaws.amplify.generated.graphql.GetFacebookItemsForAppIdQuery
import com.squareup.picasso.Picasso

import de.sytevia.tifosi.R
import de.sytevia.tifosi.util.AppUtils

class FacebookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val coCard: CardView = itemView.findViewById(R.id.coCard)
    private val tvInstagramDate: TextView = itemView.findViewById(R.id.tvInstagramDate)
    private val tvInstagramSource: TextView = itemView.findViewById(R.id.tvInstagramSource)
    var tvInstagramCaption: TextView = itemView.findViewById(R.id.tvInstagramCaption)
    var tvInstagramLikes: TextView = itemView.findViewById(R.id.tvInstagramLikes)
    var tvInstagramComments: TextView = itemView.findViewById(R.id.tvInstagramComments)
    var ivInstagramImage: ImageView = itemView.findViewById(R.id.ivInstagramImage)

    fun bindData(item: GetFacebookItemsForAppIdQuery.GetFacebookItemsForAppId){
        // The listener captures this item, so rebinding a recycled holder replaces it with the new
        // item's link.
        coCard.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.link()))
            itemView.context.startActivity(intent)
        }

        // pub_date is multiplied by 1000, so it is read as seconds. For example, 1,700 becomes
        // 1,700,000 ms. The minute resolution means the span is never shown in seconds.
        tvInstagramDate.text = DateUtils.getRelativeTimeSpanString(item.pub_date()*1000L, System.currentTimeMillis(), 60000L)
        tvInstagramSource.text = item.source()
        tvInstagramCaption.text = AppUtils.colorText(item.caption(), itemView.context)
        // Counts become text through templates; passing an Int to setText would be read as a
        // resource ID.
        tvInstagramLikes.text = "${item.like_count()}"
        tvInstagramComments.text = "${item.comment_count()}"
        Picasso.get().load(item.image_url()).into(ivInstagramImage)
    }
}
