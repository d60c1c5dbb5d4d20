/*
 * Shows table rows in a RecyclerView and hands each row its position so the holder can stripe the
 * background.
 */
package de.sytevia.tifosi.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.sytevia.tifosi.R
import de.sytevia.tifosi.model.TableItem

class TableItemAdapter(private val items: List<TableItem>) : RecyclerView.Adapter<TableItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_table, parent, false)
        return TableItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TableItemViewHolder, position: Int) {
        // The position goes along with the item because the row color depends on it, not on the
        // item's data.
        holder.bindData(items[position], position)
    }
}
