/*
 * Loads the app's Twitter items through an AppSync GraphQL query and shows them newest first in
 * the inherited list, with ads placed in the feed when ads are enabled. The items are kept in the
 * shared RequestData.twitterItems list. A new network request is made only when that list is empty
 * or the stored last update time says it is due. Otherwise the cached items are shown at once. The
 * ad controller is resumed and paused with the fragment's lifecycle under the squareFeedTwitter
 * placement.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetTwitterItemsForAppIdQuery
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.taltator.addapptr.AATKit

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.Prefs
import de.sytevia.tifosi.R
import de.sytevia.tifosi.adapter.TwitterItemAdapter
import de.sytevia.tifosi.network.AppSyncClient
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.util.AppUtils

class TwitterFragment : BaseContentFragment() {

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Guards against the fragment being detached before loadData dereferences context, view and
    // activity with !!.
    if (!isAdded) return

    loadData()
  }

  override fun onResume() {
    super.onResume()

    // The placement is reloaded only when ads are enabled, while onPause calls adController
    // unconditionally.
    if (AppUtils.adsEnabled(context)) {
      adController?.onResume(AppConfig.squareFeedTwitter)
      AATKit.reloadPlacement(AppConfig.squareFeedTwitter)
    }
  }


  private val twitterCallback = object : GraphQLCall.Callback<GetTwitterItemsForAppIdQuery.Data>() {
    override fun onResponse(response: Response<GetTwitterItemsForAppIdQuery.Data>) {
      // Clearing first means an empty or null response also empties the shared cache, so the next
      // loadData fetches again.
      RequestData.twitterItems.clear()
      // Get the returned data roughly (it may contain nulls)

      val twitterItems = response.data()
        ?.twitterItemsForAppId
        ?.toMutableList()
        ?.sortedByDescending { it.created_at() }

      // Null data, a null item list and an empty list all end in the empty message; the progress
      // bar is left to setErrorState.
      if (twitterItems.isNullOrEmpty()) {
        setErrorState(R.string.error_empty_message)
        return
      } else {
        RequestData.twitterItems.addAll(twitterItems)
        // The adapter gets the shared list itself, so later changes to RequestData.twitterItems
        // reach it.
        setItems(TwitterItemAdapter(RequestData.twitterItems, adController!!, AppUtils.adsEnabled(context)))
      }
    }

    // A failure leaves the cached items untouched and shows the generic error instead.
    override fun onFailure(e: ApolloException) {
      setErrorState(R.string.error_unknown_message)
      Log.e("ERROR", e.toString())
    }
  }

  private fun loadData() {
    // Example: a non-empty cache whose last update passes shouldUpdate triggers a refetch; a
    // non-empty cache that does not pass goes straight to the else branch.
    if (RequestData.twitterItems.isNullOrEmpty() || AppUtils.shouldUpdate(Prefs(context!!).lastUpdateTwitter)) {
      view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
      view!!.findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.INVISIBLE

      val appSyncClient = AppSyncClient().get(activity!!.applicationContext)

      // NETWORK_ONLY skips the AppSync cache, so the result always reflects a live request.
      appSyncClient!!.query(GetTwitterItemsForAppIdQuery.builder().app_id(AppConfig.appId).build())
        .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
        .enqueue(twitterCallback)

      // The timestamp is written when the request is sent and not when it succeeds, so a failed
      // fetch still counts as an update.
      Prefs(context!!).lastUpdateTwitter = System.currentTimeMillis()
    } else {
      setItems(TwitterItemAdapter(RequestData.twitterItems, adController!!, AppUtils.adsEnabled(context)))
    }
  }

  override fun onPause() {
    adController?.onPause(AppConfig.squareFeedTwitter)
    super.onPause()
  }
}
