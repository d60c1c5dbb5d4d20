/*
 * Shows the Facebook items for the configured app id in the base list. The items are kept in
 * RequestData.facebookItems, so a new fragment instance shows them at once, unless the list is
 * empty or the saved last-update time is judged stale, in which case a network-only AppSync query
 * runs. The callback replaces the list, newest first, and hands it to FacebookItemAdapter along
 * with the ad controller. Resume and pause add and remove the square-feed Facebook ad placement
 * through the controller.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetFacebookItemsForAppIdQuery
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.taltator.addapptr.AATKit

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.Prefs
import de.sytevia.tifosi.R
import de.sytevia.tifosi.adapter.FacebookItemAdapter
import de.sytevia.tifosi.network.AppSyncClient
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.util.AppUtils

class FacebookFragment: BaseContentFragment() {

    private val facebookCallback = object: GraphQLCall.Callback<GetFacebookItemsForAppIdQuery.Data>() {
        override fun onResponse(response: Response<GetFacebookItemsForAppIdQuery.Data>) {
            // The list is cleared before the result is checked, so an empty or missing response
            // leaves it empty and the next loadData queries again.
            RequestData.facebookItems.clear()
            // Items are sorted by pub_date, newest first; null data or a null list gives null here
            // and leads to the error state.
            val facebookItems = response.data()?.facebookItemsForAppId?.toMutableList()?.sortedByDescending { it.pub_date() }
            if (facebookItems.isNullOrEmpty()) setErrorState(R.string.error_empty_message)
            else {
                RequestData.facebookItems.addAll(facebookItems)
                setItems(FacebookItemAdapter(RequestData.facebookItems, adController!!, AppUtils.adsEnabled(context)))
            }
        }

        // On failure the list is left as it was and the generic error message is shown.
        override fun onFailure(e: ApolloException) {
            setErrorState(R.string.error_unknown_message)
            Log.e("ERROR", e.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading only runs while the fragment is attached, since loadData needs the context and
        // activity.
        if (isAdded) loadData()
    }

    override fun onResume() {
        super.onResume()
        // With ads enabled, the placement view is put into its frame, which FacebookItemAdapter
        // can show inside the list.
        if (AppUtils.adsEnabled(context)) {
            adController?.onResume(AppConfig.squareFeedFacebook)
            AATKit.reloadPlacement(AppConfig.squareFeedFacebook)
        }
    }

    private fun loadData() {
        val facebookItems = RequestData.facebookItems
        // A network request is made when the list is empty or the last update is stale; otherwise
        // the list is shown again at once.
        if (facebookItems.isEmpty() || AppUtils.shouldUpdate(Prefs(context!!).lastUpdateFacebook)) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.INVISIBLE
            // NETWORK_ONLY skips AppSync's local cache, so fresh data always comes from the
            // server.
            AppSyncClient().get(activity!!.applicationContext)!!
                    .query(GetFacebookItemsForAppIdQuery.builder().app_id(AppConfig.appId).build())
                    .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY).enqueue(facebookCallback)
            // The time is saved when the request is sent, so until shouldUpdate reports it stale,
            // no new request is made even if this one fails.
            Prefs(context!!).lastUpdateFacebook = System.currentTimeMillis()
        }
        else setItems(FacebookItemAdapter(facebookItems, adController!!, AppUtils.adsEnabled(context)))
    }

    override fun onPause() {
        // The ad view is taken out before the base class saves the scroll position.
        adController?.onPause(AppConfig.squareFeedFacebook)
        super.onPause()
    }
}
