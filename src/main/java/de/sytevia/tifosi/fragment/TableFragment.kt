/*
 * Shows a list of table rows from the shared RequestData.tableProfis cache and a banner ad below
 * it. Views are looked up again on each access, so they work only while the fragment's view
 * exists. Each onResume rebinds the list and attaches the banner placement with auto reload.
 * onPause stops the reload and detaches the view, so the two callbacks must stay paired.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.taltator.addapptr.AATKit

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.adapter.TableItemAdapter
import de.sytevia.tifosi.ads.AATKitWrapper
import de.sytevia.tifosi.model.TableItem
import de.sytevia.tifosi.network.RequestData

class TableFragment : Fragment() {
  private val itemsRecyclerView get() = requireView().findViewById<RecyclerView>(R.id.itemsRecyclerView)
  private val errorTextView get() = requireView().findViewById<TextView>(R.id.errorTextView)
  private val progressBar get() = requireView().findViewById<ProgressBar>(R.id.progressBar)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_table, container, false)
  }

  /**
   * Runs on every return to the foreground, so the list is rebuilt from the cache each time and
   * not only after the first creation.
   */
  override fun onResume() {
    super.onResume()
    if (!isAdded) return

    setItems()

    AATKit.startPlacementAutoReload(AppConfig.bannerTableProfis)
    // The banner must be added after auto reload starts for the same placement; onPause undoes
    // both in the same pairing.
    AATKitWrapper.addPlacementView(AppConfig.bannerTableProfis, view!!.findViewById<FrameLayout>(R.id.banner))
  }

  /**
   * Reads the cache synchronously and makes no network call, so the list shows only what other
   * code has already stored in RequestData.
   */
  private fun setItems() {
    itemsRecyclerView.layoutManager = LinearLayoutManager(activity)

    val tableItems: List<TableItem>? = RequestData.tableProfis

    // A null cache and an empty list both take the error path, for example before any data has
    // arrived.
    if (tableItems.isNullOrEmpty()) {
      setErrorState(R.string.error_empty_message)
    } else {
      itemsRecyclerView.adapter = TableItemAdapter(tableItems)
      errorTextView.visibility = View.INVISIBLE
      progressBar.visibility = View.INVISIBLE
      itemsRecyclerView.visibility = View.VISIBLE
    }
  }

  /**
   * The error state is posted to the UI thread, and it hides both the progress bar and the list.
   */
  private fun setErrorState(messageResId: Int) = ThreadUtils.runOnUiThread {
    errorTextView.text = getString(messageResId)
    errorTextView.visibility = View.VISIBLE
    progressBar.visibility = View.INVISIBLE
    itemsRecyclerView.visibility = View.INVISIBLE
  }

  override fun onPause() {
    super.onPause()

    AATKit.stopPlacementAutoReload(AppConfig.bannerTableProfis)
    // Uses view!!, so this throws if the view is already gone by the time onPause runs.
    AATKitWrapper.removePlacementView(view!!.findViewById<FrameLayout>(R.id.banner))

  }
}
