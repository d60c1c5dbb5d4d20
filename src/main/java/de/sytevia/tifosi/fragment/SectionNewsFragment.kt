/*
 * Builds the news section as a horizontally swiped pager with a tab strip. createAdapterWithTabs
 * fills the adapter with the optional highlights and league pages first, then the fixed press and
 * social media pages. onViewCreated installs that adapter, jumps to the press page and has
 * TabLayoutMediator label each tab from the adapter's titles.
 */
package de.sytevia.tifosi.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.R
import de.sytevia.tifosi.adapter.ViewPager2FragmentAdapter

class SectionNewsFragment : Fragment() {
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
        // Keeps up to two pages on each side of the current one created, so short swipes do not
        // rebuild them.
        requireView().findViewById<ViewPager2>(R.id.pager).offscreenPageLimit = 2
        val adapter = createAdapterWithTabs()
        requireView().findViewById<ViewPager2>(R.id.pager).adapter = adapter

        // Start on the press tab, which follows the optional highlights and league tabs
        var leagueInt = 0
        // Both ids are non-blank, so this gives 2. The highlights tab is at 0 and the league
        // tab at 1. These values must match the order used in createAdapterWithTabs.
        if (AppConfig.leagueId.isNotBlank() && AppConfig.tvId.isNotBlank()){
            leagueInt = 2
        } else if (AppConfig.leagueId.isNotBlank()) {
            leagueInt = 1
        }

        // Passing false jumps to the press page without a scroll animation. For example, with only
        // a league id set, page 1 is shown first.
        requireView().findViewById<ViewPager2>(R.id.pager).setCurrentItem(leagueInt, false)

        // attach needs the pager to have an adapter already, and the mediator takes each tab title
        // by position from that same adapter.
        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.pager)
        ) { tab, position -> tab.text = adapter.getTitle(position) }.attach()
    }

    /**
     * Page order equals insertion order, and the start index computed in onViewCreated relies on
     * the two optional pages being added before press.
     */
    private fun createAdapterWithTabs(): ViewPager2FragmentAdapter {
        val adapter = ViewPager2FragmentAdapter(childFragmentManager, lifecycle)

        if (AppConfig.tvId.isNotBlank()) {
            adapter.addItem(Pair(this.getString(R.string.highlights), HighlightsFragment()))
        }
        if (AppConfig.leagueId.isNotBlank()) {
            adapter.addItem(Pair(this.getString(R.string.league), LeagueNewsFragment()))
        }
        adapter.addItem(Pair(this.getString(R.string.press), NewsFragment()))
        adapter.addItem(Pair(this.getString(R.string.instagram), InstagramFragment()))
        adapter.addItem(Pair(this.getString(R.string.twitter), TwitterFragment()))
        adapter.addItem(Pair(this.getString(R.string.facebook), FacebookFragment()))
        adapter.addItem(Pair(this.getString(R.string.youtube), YoutubeFragment()))

        return adapter
    }
}
