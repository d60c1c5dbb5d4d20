/*
 * Loads the app's YouTube items through an AppSync GraphQL query and shows them in the inherited
 * list, newest by pub_date first, with ads in the feed when ads are enabled. The results are kept
 * in the shared RequestData.youtubeItems list. A network fetch happens only when that list is
 * empty or the stored lastUpdateYoutube time says an update is due. Otherwise the cached list is
 * bound at once. The ad controller follows onResume and onPause under the squareFeedYoutube
 * placement.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetYoutubeItemsForAppIdQuery
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.taltator.addapptr.AATKit

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.Prefs
import de.sytevia.tifosi.R
import de.sytevia.tifosi.adapter.YoutubeItemAdapter
import de.sytevia.tifosi.network.AppSyncClient
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.util.AppUtils

class YoutubeFragment : BaseContentFragment() {

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Stops loadData from running on a detached fragment, where its !! calls on context, view and
    // activity would throw.
    if (!isAdded) return

    loadData()
  }

  override fun onResume() {
    super.onResume()

    // Ads are resumed and reloaded only when enabled, yet onPause notifies adController in every
    // case.
    if (AppUtils.adsEnabled(context)) {
      adController?.onResume(AppConfig.squareFeedYoutube)
      AATKit.reloadPlacement(AppConfig.squareFeedYoutube)
    }
  }


  private val youtubeCallback = object : GraphQLCall.Callback<GetYoutubeItemsForAppIdQuery.Data>() {
    override fun onResponse(response: Response<GetYoutubeItemsForAppIdQuery.Data>) {
      // The cache is cleared before parsing, so a response with no items leaves it empty and
      // forces a refetch on the next load.
      RequestData.youtubeItems.clear()
      // Get the returned data roughly (it may contain nulls)

      val youtubeItems = response.data()
        ?.youtubeItemsForAppId
        ?.toMutableList()
        ?.sortedByDescending { it.pub_date() }

      // Null data, a null list and an empty list all lead to the empty message and no adapter is
      // set.
      if (youtubeItems.isNullOrEmpty()) {
        setErrorState(R.string.error_empty_message)
        return
      } else {
        RequestData.youtubeItems.addAll(youtubeItems)
        // The adapter is handed the shared list itself, not a copy.
        setItems(YoutubeItemAdapter(RequestData.youtubeItems, adController!!, AppUtils.adsEnabled(context)))
      }
    }

    // A failure keeps whatever is already cached and only shows the unknown error message.
    override fun onFailure(e: ApolloException) {
      setErrorState(R.string.error_unknown_message)
      Log.e("ERROR", e.toString())
    }
  }

  private fun loadData() {
    // Example: an empty cache always fetches; a filled cache fetches only when shouldUpdate
    // accepts the last update time.
    if (RequestData.youtubeItems.isNullOrEmpty() || AppUtils.shouldUpdate(Prefs(context!!).lastUpdateYoutube)) {
      view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
      view!!.findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.INVISIBLE

      val appSyncClient = AppSyncClient().get(activity!!.applicationContext)

      // NETWORK_ONLY forces a live request past the AppSync cache.
      appSyncClient!!.query(GetYoutubeItemsForAppIdQuery.builder().app_id(AppConfig.appId).build())
        .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
        .enqueue(youtubeCallback)

      // The time is stored as soon as the query is enqueued, so a later failure still counts as a
      // recent update.
      Prefs(context!!).lastUpdateYoutube = System.currentTimeMillis()
    } else {
      setItems(YoutubeItemAdapter(RequestData.youtubeItems, adController!!, AppUtils.adsEnabled(context)))
    }
  }

  override fun onPause() {
    adController?.onPause(AppConfig.squareFeedYoutube)
    super.onPause()
  }
}
