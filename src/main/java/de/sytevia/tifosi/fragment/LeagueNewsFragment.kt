/*
 * Shows league news items for the league id, reusing the shared RequestData list unless it is
 * empty or Prefs marks it due for a refresh, otherwise querying AppSync over the network. loadData
 * runs from onViewCreated. newsCallback clears the shared list, sorts results newest first, passes
 * them through AppUtils.removeDuplicates, and stores them before building the adapter, or sets an
 * error state. onResume and onPause drive this feed's ad placement, and onResume shows an info
 * dialog until its Prefs flag is set.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetNewsItemsForAppIdQuery
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.taltator.addapptr.AATKit

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.Prefs
import de.sytevia.tifosi.R
import de.sytevia.tifosi.adapter.LeagueNewsItemAdapter
import de.sytevia.tifosi.network.AppSyncClient
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.util.AppUtils

import androidx.appcompat.app.AlertDialog

class LeagueNewsFragment : BaseContentFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAdded) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppUtils.adsEnabled(context)) {
            adController?.onResume(AppConfig.squareFeedLeagueNews)
            AATKit.reloadPlacement(AppConfig.squareFeedLeagueNews)
        }
        // The flag is set only in showInfoDialog, so the dialog returns on each resume until it
        // has been shown once.
        if (!Prefs(context!!).leagueNewsDialogShown) {
            showInfoDialog()
        }
    }

    private fun loadData() {
        // Reuse cached items unless they are due for a refresh
        if (RequestData.leagueNewsItems.isNotEmpty() && !AppUtils.shouldUpdate(
                Prefs(
                    context!!
                ).lastUpdateLeagueNews
            )
        ) {
            setItems(
                LeagueNewsItemAdapter(
                    RequestData.leagueNewsItems,
                    adController!!,
                    AppUtils.adsEnabled(context)
                )
            )
        } else {
            // The refresh time is recorded before the request, so a failure still restarts the
            // interval. An emptied list still causes a refetch on the next call.
            Prefs(context!!).lastUpdateLeagueNews = System.currentTimeMillis()
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility =
                View.INVISIBLE

            val appSyncClient = AppSyncClient().get(activity!!.applicationContext)

            // NETWORK_ONLY ignores the AppSync response cache; RequestData.leagueNewsItems is the
            // only cache reused.
            appSyncClient!!.query(
                GetNewsItemsForAppIdQuery.builder().app_id(AppConfig.leagueId).build()
            ).responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY).enqueue(newsCallback)
        }

    }

    private val newsCallback =
        object : GraphQLCall.Callback<GetNewsItemsForAppIdQuery.Data>() {
            override fun onResponse(response: Response<GetNewsItemsForAppIdQuery.Data>) {
                // An empty or missing response leaves the shared list empty after this, forcing a
                // new query on the next loadData regardless of the timestamp.
                RequestData.leagueNewsItems.clear()
                val newsItems =
                    response.data()?.getNewsItemsForAppId()?.toMutableList()?.sortedByDescending { it.pub_date() }
                if (newsItems.isNullOrEmpty()) {
                    setErrorState(R.string.error_empty_message)
                } else {
                    // Only this feed filters its results through removeDuplicates; the sorted list
                    // is filtered before it becomes the shared cache.
                    RequestData.leagueNewsItems.addAll(AppUtils.removeDuplicates(newsItems))

                    setItems(
                        LeagueNewsItemAdapter(
                            RequestData.leagueNewsItems,
                            adController!!,
                            AppUtils.adsEnabled(context)
                        )
                    )
                }
            }

            // The shared list is kept as it was, so a later loadData may still reuse older items.
            override fun onFailure(e: ApolloException) {
                setErrorState(R.string.error_unknown_message)
                Log.e("ERROR", e.toString())
            }
        }

    override fun onPause() {
        // Runs without the adsEnabled check that guards the resume call.
        adController?.onPause(AppConfig.squareFeedLeagueNews)
        super.onPause()
    }

    fun showInfoDialog() {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(R.string.new_tabs_league_news_info_dialog_message)
        builder.setPositiveButton(android.R.string.yes) { dialog, _ ->
            dialog.dismiss()
        }
        val alert = builder.create()
        alert.show()
        // Set right after show(), so any dismissal counts and the dialog is not shown again.
        Prefs(context!!).leagueNewsDialogShown = true
    }
}
