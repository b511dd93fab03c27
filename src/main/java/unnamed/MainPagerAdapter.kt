/*
 * Supplies the main screen's three pager fragments and finds the live ones again through the
 * fragment manager; building an adapter also loads the tab titles into a static array that
 * getTabTitles() hands out.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.activity.MainActivity

/** The main screen's pages: 0 equalizer, 1 bass, 2 volume; the pages reach the host as [VolumeListener]. */
class MainPagerAdapter(private val activity: MainActivity, val callback: VolumeListener) : FragmentStateAdapter(activity) {
    init {
        tabTitles = activity.resources.getStringArray(R.array.main_tab_titles)
    }

    /**
     * Null until the pager has created that page, or when the fragment under that tag is of
     * another type.
     */
    val equalizerFragment: EqualizerFragment? get() = page(0) as? EqualizerFragment
    val bassFragment: BassFragment? get() = page(1) as? BassFragment
    val volumeFragment: VolumeFragment? get() = page(2) as? VolumeFragment

    /** FragmentStateAdapter tags each page "f" + its item id (= position). */
    private fun page(position: Int): Fragment? = activity.supportFragmentManager.findFragmentByTag("f$position")

    override fun getItemCount() = 3

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> EqualizerFragment()
        1 -> BassFragment()
        else -> VolumeFragment()
    }

    companion object {
        /**
         * Shared by all instances: empty before the first adapter is built, then holding the
         * titles loaded by the latest one.
         */
        private var tabTitles: Array<String> = emptyArray()

        @JvmStatic
        fun getTabTitles(): Array<String> = tabTitles
    }
}
