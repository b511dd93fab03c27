/*
 * Inflates the main screen's layout and looks up its views once, so callers use fields instead of
 * ids.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import music.bassbooster.equalizer.R

/** View binding of R.layout.activity_main. */
class ActivityMainBinding private constructor(val root: DrawerLayout) {
    /**
     * This is the same object as root, under a second name.
     */
    val drawerLayout: DrawerLayout = root
    /**
     * Each lookup runs in the constructor; because the fields are non-null types, an id missing
     * from the layout makes construction throw.
     */
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)
    val menuBtn: ImageView = root.findViewById(R.id.menuBtn)
    val clPermissionRoot: View = root.findViewById(R.id.cl_permission_root)
    val visualizerView: VisualizerView = root.findViewById(R.id.visualizerView)
    val giftView: GiftView = root.findViewById(R.id.giftView)
    val backgroundImage: ImageView = root.findViewById(R.id.backgroundImage)
    val headerView: View = root.findViewById(R.id.headerView)
    val adLayout: ViewGroup = root.findViewById(R.id.adLayout)
    val loadingView: View = root.findViewById(R.id.loadingView)
    val effectView: View = root.findViewById(R.id.effectView)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as DrawerLayout)
    }
}
