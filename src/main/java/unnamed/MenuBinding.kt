/*
 * Finds the drawer's views once, when built from an inflated menu root. These are the labels of
 * the header and title area, the text items of the actions, the rows of the option, vibration,
 * marquee and gift entries, and two SwitchButtons. inflate() is the usual way to get one.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.view.SwitchButton

/** View binding of layout/menu.xml (the drawer). */
class MenuBinding(val root: View) {
    /**
     * Every field is non-null, so construction throws if the layout lacks any of these ids.
     */
    val menuContainer: View = root.findViewById(R.id.menu_container)
    val statusBarView: View = root.findViewById(R.id.status_bar_view)
    val headerLabel: TextView = root.findViewById(R.id.header_label)
    val titleLabel: TextView = root.findViewById(R.id.title_label)
    val infoLabel: TextView = root.findViewById(R.id.info_label)
    val detailLabel: TextView = root.findViewById(R.id.detail_label)
    val proVersionItem: TextView = root.findViewById(R.id.pro_version_item)
    val closeItem: TextView = root.findViewById(R.id.close_item)
    val featureItem: TextView = root.findViewById(R.id.feature_item)
    val pageItem: TextView = root.findViewById(R.id.page_item)
    val extraItem: TextView = root.findViewById(R.id.extra_item)
    val optionItem: View = root.findViewById(R.id.option_item)
    val vibrationItem: View = root.findViewById(R.id.vibration_item)
    val marqueeItem: View = root.findViewById(R.id.marquee_item)
    val giftItem: View = root.findViewById(R.id.gift_item)
    val optionSwitch: SwitchButton = root.findViewById(R.id.option_switch)
    val vibrationSwitch: SwitchButton = root.findViewById(R.id.vibration_switch)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            MenuBinding(inflater.inflate(R.layout.menu, parent, false).also {
                if (attachToParent) parent?.addView(it)
            })
    }
}
