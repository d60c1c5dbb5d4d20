package de.sytevia.tifosi.fragment

import de.sytevia.tifosi.R
import de.sytevia.tifosi.TifosiApp
import de.sytevia.tifosi.adapter.ViewPager2FragmentAdapter

/**
 * The results section: matches, table and live ticker.
 */
class SectionResultsFragment : SectionResultsBaseFragment() {
    override fun createAdapterWithTabs(): ViewPager2FragmentAdapter {
        val adapter = ViewPager2FragmentAdapter(childFragmentManager, lifecycle)
        adapter.addItem(Pair(getString(R.string.matches), OpenLigaDBMatchesFragment()))
        adapter.addItem(Pair(getString(R.string.table), TableFragment()))
        // The live ticker takes AppConfig.livetickerUrl when it is made, so it is chosen first.
        TifosiApp.setTickerUrl()
        adapter.addItem(Pair(getString(R.string.liveticker), LivetickerFragment()))
        return adapter
    }
}
