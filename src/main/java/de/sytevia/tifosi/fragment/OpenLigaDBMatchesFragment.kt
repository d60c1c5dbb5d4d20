/*
 * Shows one matchday's matches in a list, along with a banner ad and a button that opens a
 * matchday picker. On each resume it starts the banner, reads the current matchday on a background
 * thread and then loads that matchday's matches. Picking another matchday in the dialog reloads
 * the list. The matchday field carries the last chosen value between these steps, and onPause
 * undoes the banner setup.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.taltator.addapptr.AATKit
import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.ads.AATKitWrapper
import de.sytevia.tifosi.adapter.OpenLigaDbMatchesAdapter
import de.sytevia.tifosi.network.Request
import de.sytevia.tifosi.util.AppUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class OpenLigaDBMatchesFragment : Fragment() {
    /**
     * Matchday that is shown and preselected in the picker. It counts from 1 and stays at 1 until
     * the request started in onResume returns.
     */
    private var matchday: Int = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_items_list_with_spinner_and_banner, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Auto-reload started here is stopped in onPause, so the two calls must stay paired.
        if (AppUtils.adsEnabled(context)){
            AATKit.startPlacementAutoReload(AppConfig.bannerMatchesProfis)

            // requireView throws IllegalStateException when the fragment has no view, and the
            // catch then leaves the banner unattached.
            try {
                val bannerContainer: FrameLayout = requireView().findViewById(R.id.banner)
                AATKitWrapper.addPlacementView(AppConfig.bannerMatchesProfis, bannerContainer)

            } catch (e: IllegalStateException) {
                // Empty
            }
        }

        // The button gets its listener only after Request.currentMatchday has returned, so a tap
        // before then does nothing.
        doAsync {
            matchday = Request.currentMatchday

            uiThread {
                // The fragment may have been removed while the request ran, and requireView would
                // then throw.
                if (isAdded){
                    val spinner = requireView().findViewById<Button>(R.id.btMatchdays)
                    spinner.setOnClickListener {
                        createSelectionAlertDialog(matchday)
                    }
                    setItems(matchday)
                }
            }
        }
    }

    private fun setItems(matchday: Int) {
        doAsync {
            // A null result and an empty list both lead to the error state below.
            val matches = Request.getMatchesForMatchday(matchday)

            uiThread {
                // Everything below needs the view, which a fragment that has left no longer has.
                if (!isAdded) return@uiThread
                requireView().findViewById<Button>(R.id.btMatchdays).text = getString(R.string.matchday, matchday)
                // The layout manager is set on every load, before either branch runs, so the list
                // has one even when only the error text shows.
                requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).layoutManager = LinearLayoutManager(activity)

                if (matches.isNullOrEmpty()){
                    setErrorState(R.string.error_empty_message)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).adapter = OpenLigaDbMatchesAdapter(matches)
                    requireView().findViewById<TextView>(R.id.errorTextView).visibility = View.INVISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    // Only this branch shows the button, because setErrorState leaves the button's
                    // visibility unchanged.
                    requireView().findViewById<Button>(R.id.btMatchdays).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun createSelectionAlertDialog(selection: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context!!)
        builder.setTitle(this.getString(R.string.select_matchday))
        // Array indexes start at 0 and matchdays start at 1. Matchday 5 preselects index 4, and
        // tapping index 4 loads matchday 5.
        builder
            .setSingleChoiceItems(R.array.matchdays_array, selection - 1) { di, i ->
                setItems(i + 1)
                matchday = i + 1
                di.dismiss()
            }
        val dialog = builder.create()
        dialog.show()
    }

    private fun setErrorState(messageResId: Int) {
        // The work is posted to the UI thread, so callers on any thread can use this.
        ThreadUtils.runOnUiThread{
            requireView().findViewById<TextView>(R.id.errorTextView).text = getString(messageResId)

            requireView().findViewById<TextView>(R.id.errorTextView).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.INVISIBLE
        }
    }

    override fun onPause() {
        super.onPause()

        AATKit.stopPlacementAutoReload(AppConfig.bannerMatchesProfis)

        val bannerContainer: FrameLayout = requireView().findViewById(R.id.banner)
        AATKitWrapper.removePlacementView(bannerContainer)
    }
}
