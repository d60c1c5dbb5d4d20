/*
 * Base for feed screens that show one list. It inflates a shared layout with an error text, a
 * progress bar and a RecyclerView, and switches between three states: loading after the view is
 * created, content in setItems, and error in setErrorState. Subclasses fetch data and call
 * setItems or setErrorState, often from network callbacks, so both methods move to the UI thread
 * and skip the work once the view is gone. The first fully visible row is saved in onPause and
 * scrolled to the next time an adapter is set, so a reload keeps the reader's place. The app-wide
 * ad controller is handed to subclasses through adController.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils

import de.sytevia.tifosi.R
import de.sytevia.tifosi.TifosiApp
import de.sytevia.tifosi.ads.AATKitWrapper

open class BaseContentFragment: Fragment() {

    // Remember scroll position
    private var scrollPosition = 0
    // AATKit ad controller
    var adController: AATKitWrapper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The controller is taken from the application each time the view is made; the cast
        // requires the application to be a TifosiApp.
        adController = (activity?.application as TifosiApp).adController
        return inflater.inflate(R.layout.fragment_items_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every new view starts in the loading state: progress shown, list and error hidden.
        requireView().findViewById<TextView>(R.id.errorTextView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.INVISIBLE
    }

    fun setItems(adapter: RecyclerView.Adapter<*>) {
        // Network callbacks may arrive off the main thread, so views change only on the UI thread,
        // and only while the view is still there.
        ThreadUtils.runOnUiThread {
            if (view?.findViewById<RecyclerView>(R.id.itemsRecyclerView) != null) {
                // A new LinearLayoutManager is set each time; onPause relies on it being of this
                // type for its cast.
                requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).layoutManager = LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).adapter = adapter
                // The position is 0 on the first load, or the one saved by the last onPause.
                requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).scrollToPosition(scrollPosition)
                // Hide und Show View states
                requireView().findViewById<TextView>(R.id.errorTextView).visibility = View.INVISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).visibility = View.VISIBLE
            }
        }
    }

    fun setErrorState(@StringRes errorTextResource: Int) {
        ThreadUtils.runOnUiThread {
            // Nothing changes once the view is gone.
            view?.findViewById<TextView>(R.id.errorTextView)?.text = getString(errorTextResource)
            // Hide und Show View states
            view?.findViewById<TextView>(R.id.errorTextView)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
            view?.findViewById<RecyclerView>(R.id.itemsRecyclerView)?.visibility = View.INVISIBLE
        }
    }

    override fun onPause() {
        // The position is only saved once setItems has set a layout manager; before that, the old
        // value is kept.
        if (requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).layoutManager != null) {
            scrollPosition = (requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        }
        super.onPause()
    }
}
