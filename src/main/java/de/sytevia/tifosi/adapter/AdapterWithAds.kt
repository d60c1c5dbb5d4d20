/*
 * Base for feed adapters that show one banner row among content rows: it sets the two view type
 * codes and the banner's row index, picks each row's type from these, and puts a banner view into
 * an ad row's frame.
 */
package de.sytevia.tifosi.adapter

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

abstract class AdapterWithAds : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val typeContent = 0
    val typeAd = 1

    /**
     * Open so a subclass can move the banner; by default it is the second row.
     */
    open val adPosition = 1

    fun getItemViewTypeForIAP(showAds: Boolean, position: Int): Int {
        return if (position == adPosition && showAds)
            typeAd
        else
            typeContent
    }

    fun bindAdViewHolder(holder: RecyclerView.ViewHolder, adObject: View) {
        val adHolder = holder as AdViewHolder
        adHolder.adFrame?.removeAllViews()
        // An ad view can only have one parent, so detach it from its previous frame first
        if (adObject.parent != null) {
            (adObject.parent as FrameLayout).removeAllViews()
        }
        adHolder.adFrame?.addView(adObject)
    }
}
