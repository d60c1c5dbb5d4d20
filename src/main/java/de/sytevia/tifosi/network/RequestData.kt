/*
 * Holds the app's fetched feeds, matches and tables in process-wide lists, so screens can share
 * them without passing them around. Each field is a val, so the list object itself never changes:
 * refreshers must clear and refill it in place, and readers holding a reference then see the new
 * content. The lists are plain ArrayLists with no locking of their own.
 */
package de.sytevia.tifosi.network

import com.amazonaws.amplify.generated.graphql.GetFacebookItemsForAppIdQuery
import com.amazonaws.amplify.generated.graphql.GetInstagramItemsForAppIdQuery
import com.amazonaws.amplify.generated.graphql.GetNewsItemsForAppIdQuery
import com.amazonaws.amplify.generated.graphql.GetTwitterItemsForAppIdQuery
import com.amazonaws.amplify.generated.graphql.GetYoutubeItemsForAppIdQuery

import de.sytevia.tifosi.model.MatchItem
import de.sytevia.tifosi.model.TableItem

class RequestData {
    companion object {
        val newsItems: MutableList<GetNewsItemsForAppIdQuery.GetNewsItemsForAppId> = ArrayList()
        val newsItemsFiltered: MutableList<GetNewsItemsForAppIdQuery.GetNewsItemsForAppId> = ArrayList()
        val leagueNewsItems: MutableList<GetNewsItemsForAppIdQuery.GetNewsItemsForAppId> = ArrayList()
        val instagramItems: MutableList<GetInstagramItemsForAppIdQuery.GetInstagramItemsForAppId> = ArrayList()
        val youtubeItems: MutableList<GetYoutubeItemsForAppIdQuery.GetYoutubeItemsForAppId> = ArrayList()
        val highlightItems: MutableList<GetYoutubeItemsForAppIdQuery.GetYoutubeItemsForAppId> = ArrayList()
        val facebookItems: MutableList<GetFacebookItemsForAppIdQuery.GetFacebookItemsForAppId> = ArrayList()
        val twitterItems: MutableList<GetTwitterItemsForAppIdQuery.GetTwitterItemsForAppId> = ArrayList()
        val matchesProfis: MutableList<MatchItem> = ArrayList()
        val matchesZwote: MutableList<MatchItem> = ArrayList()
        val tableProfis: MutableList<TableItem> = ArrayList()
        val tableZwote: MutableList<TableItem> = ArrayList()
    }
}
