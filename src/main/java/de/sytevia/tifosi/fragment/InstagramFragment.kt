/*
 * Shows Instagram items for the app id, reusing the shared RequestData list unless it is empty or
 * Prefs says a refresh is due, otherwise querying AppSync over the network. loadData runs from
 * onViewCreated, and instagramCallback replaces the shared list with newest-first results or shows
 * an error state. onResume and onPause drive this feed's ad placement.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetInstagramItemsForAppIdQuery
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.taltator.addapptr.AATKit

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.Prefs
import de.sytevia.tifosi.R
import de.sytevia.tifosi.adapter.InstagramItemAdapter
import de.sytevia.tifosi.network.AppSyncClient
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.util.AppUtils

class InstagramFragment : BaseContentFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAdded) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppUtils.adsEnabled(context)) {
            adController?.onResume(AppConfig.squareFeedInsta)
            AATKit.reloadPlacement(AppConfig.squareFeedInsta)
        }
    }

    private fun loadData() {
        // Reuse cached items unless they are due for a refresh
        if (RequestData.instagramItems.isNotEmpty() && !AppUtils.shouldUpdate(
                Prefs(
                    context!!
                ).lastUpdateInsta
            )
        ) {
            setItems(
                InstagramItemAdapter(
                    RequestData.instagramItems,
                    adController!!,
                    AppUtils.adsEnabled(context)
                )
            )
        } else {
            // The timestamp is stored before the query is sent, so a failing request still counts
            // as an update. An empty list, however, triggers a new query on the next call.
            Prefs(context!!).lastUpdateInsta = System.currentTimeMillis()
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.INVISIBLE

            val appSyncClient = AppSyncClient().get(activity!!.applicationContext)

            // NETWORK_ONLY skips the AppSync response cache, so only RequestData.instagramItems is
            // reused between visits.
            appSyncClient!!.query(
                GetInstagramItemsForAppIdQuery.builder().app_id(AppConfig.appId).build()
            ).responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY).enqueue(instagramCallback)
        }
    }

    private val instagramCallback =
        object : GraphQLCall.Callback<GetInstagramItemsForAppIdQuery.Data>() {
            override fun onResponse(response: Response<GetInstagramItemsForAppIdQuery.Data>) {
                // Clearing before checking the result means a missing or empty response empties
                // the shared list. The next loadData then fetches again even within the refresh
                // interval.
                RequestData.instagramItems.clear()
                // Items are ordered by pub_date descending; for example, 2, 7, 4 become 7, 4, 2.
                // Null data gives null, which is handled like an empty list.
                val instagramItems = response.data()?.getInstagramItemsForAppId()?.toMutableList()?.sortedByDescending { it.pub_date() }

                if (instagramItems.isNullOrEmpty()) {
                    setErrorState(R.string.error_empty_message)
                } else {
                    RequestData.instagramItems.addAll(instagramItems)

                    setItems(InstagramItemAdapter(RequestData.instagramItems, adController!!, AppUtils.adsEnabled(context)))
                }
            }

            // The shared list is not cleared on failure, so earlier items survive for later reuse.
            override fun onFailure(e: ApolloException) {
                setErrorState(R.string.error_unknown_message)
                Log.e("ERROR", e.toString())
            }
        }

    override fun onPause() {
        // Called without the adsEnabled check that guards the resume call.
        adController?.onPause(AppConfig.squareFeedInsta)
        super.onPause()
    }
}
