/*
 * Fills a news card and sets its tap handler, which opens the link either through the system's
 * ACTION_VIEW or in BrowserActivity. Preferences are read on each bind and again at tap time, so a
 * changed setting applies without rebuilding the list. Every branch sets visibility and line
 * limits both ways, because a recycled card keeps whatever the previous item set.
 */
package de.sytevia.tifosi.adapter

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetNewsItemsForAppIdQuery
import com.squareup.picasso.Picasso

import de.sytevia.tifosi.BrowserActivity
import de.sytevia.tifosi.Prefs
import de.sytevia.tifosi.R
import de.sytevia.tifosi.util.AppUtils

class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // sources that are always opened in the external browser
    private val externalBrowserSource = listOf("tag24.de", "RPOnline", "FC-Hansa.de", "Hannover96.de")

    fun bindData(item: GetNewsItemsForAppIdQuery.GetNewsItemsForAppId) {

        val coCard = itemView.findViewById<CardView>(R.id.coCard)
        val tvNewsDate = itemView.findViewById<TextView>(R.id.tvNewsDate)
        val tvNewsSource = itemView.findViewById<TextView>(R.id.tvNewsSource)
        val tvNewsTitle = itemView.findViewById<TextView>(R.id.tvNewsTitle)
        val tvNewsDescription = itemView.findViewById<TextView>(R.id.tvNewsDescription)
        val ivNewsImage = itemView.findViewById<ImageView>(R.id.ivNewsImage)

        // The listener is replaced on each bind and captures this item. The source check uses
        // List.contains, so a source name must match a list entry exactly, including case.
        coCard.setOnClickListener {
            if (Prefs(itemView.context).useExternalBrowser || externalBrowserSource.contains(item.source())) {
                itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.link())))
            } else {
                val browserIntent = Intent(itemView.context, BrowserActivity::class.java)
                browserIntent.putExtra("url", item.link())
                browserIntent.putExtra("title", item.title())
                itemView.context.startActivity(browserIntent)
            }
        }

        tvNewsDate.text = AppUtils.getDateTimeFromTimestamp(item.pub_date())
        // Title and description must be non-null, because the !! operator throws otherwise. The
        // description is parsed as HTML, so its markup shows as styled text.
        tvNewsTitle.text = item.title()!!.trim()
        tvNewsDescription.text = Html.fromHtml(item.description()!!.trim())

        // A picture is loaded only when the setting allows it and image_url passes
        // URLUtil.isValidUrl. Otherwise the image view is taken out of the layout with GONE.
        if (Prefs(itemView.context).loadNewsPictures && URLUtil.isValidUrl(item.image_url())) {
            Picasso.get().load(item.image_url()).into(ivNewsImage)
            ivNewsImage.visibility = View.VISIBLE
            tvNewsDescription.maxLines = 4
        } else {
            ivNewsImage.visibility = View.GONE
            tvNewsDescription.maxLines = 3
        }

        if (item.source() == "intern" || item.source() == "intern-android") {
            tvNewsSource.text = "In eigener Sache"
            // INVISIBLE, unlike GONE, keeps the space the date takes.
            tvNewsDate.visibility = View.INVISIBLE
        } else {
            tvNewsSource.text = item.source()
            tvNewsDate.visibility = View.VISIBLE
        }

    }
}
