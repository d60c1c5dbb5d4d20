/*
 * Base class for results sections that show a horizontally swiped pager with tabs. onViewCreated
 * installs the adapter returned by the subclass's createAdapterWithTabs and has TabLayoutMediator
 * title each tab from it. Unlike the news section, this pager stays on its first page.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import de.sytevia.tifosi.R
import de.sytevia.tifosi.adapter.ViewPager2FragmentAdapter

abstract class SectionResultsBaseFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_view_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ViewPager2>(R.id.pager).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        val adapter = createAdapterWithTabs()
        requireView().findViewById<ViewPager2>(R.id.pager).adapter = adapter

        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.pager)
        ) { tab, position -> tab.text = adapter.getTitle(position) }.attach()
    }

    /**
     * Called on every onViewCreated after the pager exists. The order in which items are added
     * sets the tab order.
     */
    abstract fun createAdapterWithTabs(): ViewPager2FragmentAdapter
}
