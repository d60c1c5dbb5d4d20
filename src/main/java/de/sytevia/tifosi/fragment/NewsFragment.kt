/*
 * Shows a news feed fetched over GraphQL, sorted newest first, cleared of duplicates and of items
 * whose source is "intern-ios", and narrowed to the user's enabled sources except in the
 * ultrapersempre package. Loading starts once the view exists, and the network callback fills the
 * shared RequestData lists: newsItems keeps the full deduplicated set, while newsItemsFiltered
 * holds what the adapter shows. A floating button opens a multi-choice source dialog whose OK
 * button filters the cached newsItems again without a new query. Resume and pause pass the news
 * placement to the ad controller and show or hide the button.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetNewsItemsForAppIdQuery
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.taltator.addapptr.AATKit

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.adapter.NewsItemAdapter
import de.sytevia.tifosi.network.AppSyncClient
import de.sytevia.tifosi.network.RequestData
import de.sytevia.tifosi.util.AppUtils

class NewsFragment : BaseContentFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loadData calls requireView and requireActivity, which throw when the fragment is not
        // attached.
        if (isAdded) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()

        initFilterButton()

        // Ads are reloaded for the square feed placement on every resume, but only when
        // AppUtils.adsEnabled allows them.
        if (AppUtils.adsEnabled(context)) {
            adController?.onResume(AppConfig.squareFeedNews)
            AATKit.reloadPlacement(AppConfig.squareFeedNews)
        }

    }

    private fun initFilterButton() {

        // In the ultrapersempre package the button keeps its layout visibility and gets no click
        // listener or scroll hiding.
        if (requireContext().applicationContext.packageName == "de.tifosi.ultrapersempre") {
            return  // No filter for ultrapersempre
        }

        requireView().findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE

        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            createFilterDialog()
        }

        requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A positive dy means the list moved toward its end, so the button hides; dy of
                // zero leaves it unchanged.
                if (dy > 0)
                    requireView().findViewById<FloatingActionButton>(R.id.fab).hide() // Scroll Down
                else if (dy < 0)
                    requireView().findViewById<FloatingActionButton>(R.id.fab).show() // Scroll Up
            }
        })

    }


    private fun loadData() {

        // The spinner shows and the list hides until the callback replaces this state with items
        // or an error.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.INVISIBLE

        // NETWORK_ONLY skips the AppSync cache, so each load is a fresh request; the !! throws if
        // get returns null.
        AppSyncClient().get(requireActivity().applicationContext)!!.query(GetNewsItemsForAppIdQuery.builder().app_id(AppConfig.appId).build())
                .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
                .enqueue(newsCallback)
    }


    private val newsCallback = object : GraphQLCall.Callback<GetNewsItemsForAppIdQuery.Data>() {

        override fun onResponse(response: Response<GetNewsItemsForAppIdQuery.Data>) {
            // newsItems is cleared before any early return, so an empty response leaves no stale
            // items for refresh to reuse.
            RequestData.newsItems.clear()

            // Newest items first
            val newsItems = response.data()?.newsItemsForAppId
                    ?.toMutableList()
                    ?.sortedByDescending { it.pub_date() }
            // Both a null payload and an empty list lead to the empty-message state.
            if (newsItems == null || newsItems.isEmpty()) {
                setErrorState(R.string.error_empty_message)
                return
            }

            // The same deduplicated list fills both shared lists, so newsItems keeps every item
            // that refresh may later filter again.
            val filteredItems = AppUtils.removeDuplicates(newsItems).filterNot { it.source() == "intern-ios" }

            RequestData.newsItemsFiltered.clear()
            RequestData.newsItemsFiltered.addAll(filteredItems)
            RequestData.newsItems.addAll(filteredItems)

            // For example, with items from sources A, B and C and only A enabled,
            // newsItemsFiltered keeps only A's items; if no enabled source matches, the error
            // shows even though newsItems still holds all of them.
            if (context?.applicationContext?.packageName != "de.tifosi.ultrapersempre") {
                val filteredItemsSubset = filteredItems.filter { AppConfig.getEnabledSources(context).contains(it.source()) }
                if (filteredItemsSubset.isEmpty()) {
                    setErrorState(R.string.error_empty_message)
                    return
                }

                RequestData.newsItemsFiltered.clear()
                RequestData.newsItemsFiltered.addAll(filteredItemsSubset)
            }

            // The adapter receives the shared newsItemsFiltered list itself, and the !! throws if
            // adController is null.
            setItems(NewsItemAdapter(RequestData.newsItemsFiltered, this@NewsFragment.adController!!, AppUtils.adsEnabled(this@NewsFragment.context)))
        }

        override fun onFailure(e: ApolloException) {
            setErrorState(R.string.error_unknown_message)
            Log.e("ERROR", e.toString())
        }
    }

    /**
     * Runs after the filter dialog and filters the cached newsItems again with the current source
     * states; it makes no network call.
     */
    private fun refresh() {

        if (!isAdded)
            return

        AppConfig.subscribeToChannels(requireContext())

        // The adapter is detached first, so the list does not draw from newsItemsFiltered while
        // that list is cleared and refilled.
        requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).adapter = null

        // Filter Data using all articles from most recent news query
        // See method 'loadData()' or 'newsCallback.onResponse'.

        val filteredData = AppUtils.removeDuplicates(RequestData.newsItems).filterNot { it.source() == "intern-ios" }.let {
            if (requireContext().applicationContext.packageName != "de.tifosi.ultrapersempre") {
                // When using Tifosi app: When refreshing the list, only use subset enabled
                it.filter {
                    AppConfig.getEnabledSources(context).contains(it.source())
                }
            } else {
                it
            }
        }.toList()

        if (filteredData.isEmpty()) {
            setErrorState(R.string.error_empty_message)
            return
        }

        RequestData.newsItemsFiltered.clear()
        RequestData.newsItemsFiltered.addAll(filteredData)

        requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).adapter =
                NewsItemAdapter(RequestData.newsItemsFiltered, adController!!, AppUtils.adsEnabled(context))
        // Jumps back to the top, where the newest item sits after the descending date sort.
        requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).scrollToPosition(0)

        // refresh sets the visibility of the error text, spinner and list itself, because it does
        // not go through setItems.
        requireView().findViewById<TextView>(R.id.errorTextView)?.visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView)?.visibility = View.VISIBLE

    }



    override fun onPause() {
        adController?.onPause(AppConfig.squareFeedNews)
        // onResume makes the button visible again through initFilterButton.
        requireView().findViewById<FloatingActionButton>(R.id.fab).visibility = View.INVISIBLE
        super.onPause()
    }

    private fun createFilterDialog() {
        if (!isAdded)
            return // Don't show context-related actions when not attached

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.filter_dialog_title)
        val items = AppConfig.getAllSourcesAsArray(requireContext())

        val checkedItems = AppConfig.getSourcesEnabledStateAsArray(requireContext())

        // Each tick is saved at once by its index, so items and checkedItems must list the sources
        // in the same order.
        builder.setMultiChoiceItems(items, checkedItems) { _,
                                                           which, isChecked ->

            AppConfig.setSourceVisibilityState(requireContext(), which, isChecked)

        }

        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()

            this@NewsFragment.refresh()
        }

        // Because the dialog cannot be cancelled, it closes only through OK, and OK always calls
        // refresh.
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()

    }
}
