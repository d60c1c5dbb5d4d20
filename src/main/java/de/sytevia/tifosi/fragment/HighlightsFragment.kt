/*
 * Shows a list of video highlight items, taken from a shared in-memory list in RequestData or,
 * when that list is empty or due for a refresh, fetched by an AppSync GraphQL query for the TV id.
 * onViewCreated starts loadData, which either builds the adapter at once or shows progress and
 * enqueues the query. highlightCallback then refills the shared list and passes an adapter or an
 * error state to the base fragment. onResume and onPause drive this feed's ad placement, and
 * onResume also shows an info dialog until its Prefs flag is set.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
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
import de.sytevia.tifosi.adapter.HighlightsItemAdapter
import de.sytevia.tifosi.network.AppSyncClient
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.util.AppUtils

class HighlightsFragment : BaseContentFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAdded) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppUtils.adsEnabled(context)) {
            adController?.onResume(AppConfig.squareFeedHighlights)
            AATKit.reloadPlacement(AppConfig.squareFeedHighlights)
        }
        // The flag is set only inside showInfoDialog, so every resume shows the dialog until it
        // has been shown once.
        if (!Prefs(context!!).highlightsDialogShown) {
            showInfoDialog()
        }
    }

    private fun loadData() {
        // Reuse cached items unless they are due for a refresh
        if (RequestData.highlightItems.isNotEmpty()
            && !AppUtils.shouldUpdate(Prefs(context!!).lastUpdateHighlights)
        ) {
            setItems(
                HighlightsItemAdapter(
                    RequestData.highlightItems,
                    adController!!,
                    AppUtils.adsEnabled(context)
                )
            )
        } else {
            // The list is hidden and progress shown while the query below is in flight.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.INVISIBLE

            val appSyncClient = AppSyncClient().get(activity!!.applicationContext)

            // NETWORK_ONLY bypasses the AppSync response cache, so RequestData.highlightItems is
            // the only cache this screen reuses.
            appSyncClient!!.query(
                GetYoutubeItemsForAppIdQuery.builder().app_id(AppConfig.tvId).build()
            ).responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY).enqueue(highlightCallback)

            // The timestamp is written when the request is enqueued, not when it succeeds, so a
            // failed fetch still restarts the refresh interval. With an empty list, though,
            // loadData queries again anyway.
            Prefs(context!!).lastUpdateHighlights = System.currentTimeMillis()
        }
    }

    private val highlightCallback =
        object : GraphQLCall.Callback<GetYoutubeItemsForAppIdQuery.Data>() {
            override fun onResponse(response: Response<GetYoutubeItemsForAppIdQuery.Data>) {
                // Clearing first means a missing or empty response leaves the shared list empty,
                // which forces a new query on the next loadData regardless of the timestamp.
                RequestData.highlightItems.clear()
                // Null data or a null list yields null here. Items are ordered newest first by
                // pub_date; for example, dates 3, 9, 5 become 9, 5, 3.
                val highlightItems = response.data()?.getYoutubeItemsForAppId()?.toMutableList()?.sortedByDescending { it.pub_date() }

                if (highlightItems.isNullOrEmpty()) {
                    setErrorState(R.string.error_empty_message)
                } else {
                    RequestData.highlightItems.addAll(highlightItems)

                    setItems(HighlightsItemAdapter(RequestData.highlightItems, adController!!, AppUtils.adsEnabled(context)))
                }
            }

            // The shared list is left untouched here, so items from an earlier success can still
            // be reused if the refresh interval allows.
            override fun onFailure(e: ApolloException) {
                setErrorState(R.string.error_unknown_message)
                Log.e("ERROR", e.toString())
            }
        }

    override fun onPause() {
        // Unlike onResume, this runs whether or not ads are enabled.
        adController?.onPause(AppConfig.squareFeedHighlights)
        super.onPause()
    }

    fun showInfoDialog() {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(R.string.new_tabs_highlights_info_dialog_message)
        builder.setPositiveButton(android.R.string.yes) { dialog, _ ->
            dialog.dismiss()
        }
        val alert = builder.create()
        alert.show()
        // The flag is written right after show(), so dismissing the dialog in any way counts as
        // shown.
        Prefs(context!!).highlightsDialogShown = true
    }
}
