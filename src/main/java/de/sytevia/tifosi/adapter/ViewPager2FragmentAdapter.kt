/*
 * Keeps titled fragments for a ViewPager2 in the order addItem is called. Page count, page
 * fragments and titles all index the same list, so each title matches its page by position.
 */
package de.sytevia.tifosi.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPager2FragmentAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
  FragmentStateAdapter(fragmentManager, lifecycle) {

  private val pagerItems: MutableList<Pair<String, Fragment>> = ArrayList()

  override fun getItemCount(): Int = pagerItems.size

  override fun createFragment(position: Int): Fragment = pagerItems[position].second

  fun getTitle(position: Int): String = pagerItems[position].first

  fun addItem(item: Pair<String, Fragment>) {
    pagerItems.add(item)
  }
}
