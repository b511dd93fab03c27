/*
 * Hand-written binding for the equalizer layout: inflate or bind looks each view up once by id and
 * keeps it in a field. inflate always passes attach false and adds the view itself, so the root is
 * the inflated ConstraintLayout either way. bind throws ClassCastException if the layout root is
 * another type. A missing id fails construction, because each field is non-null.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvaro.eqlibrary.view.EqBandLayout
import com.fenvaro.eqlibrary.view.EqScrollView
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.view.SwitchButton

/** Views of R.layout.equalizer (EqualizerFragment). */
class EqualizerBinding private constructor(val root: ConstraintLayout) {
    val presetNameText: TextView = root.findViewById(R.id.tv_preset_name)
    val presetIcon: ImageView = root.findViewById(R.id.iv_preset_icon)
    val presetIconBackground: View = root.findViewById(R.id.preset_icon_bg)
    val presetGroup: View = root.findViewById(R.id.preset_group)
    val presetContainer: ConstraintLayout = root.findViewById(R.id.cl_list)
    val saveButton: ImageView = root.findViewById(R.id.img_save)
    val switchButton: SwitchButton = root.findViewById(R.id.sb_equalizer)
    val seekBarContainer: EqBandLayout = root.findViewById(R.id.seek_bar_container)
    val scrollView: EqScrollView = root.findViewById(R.id.eq_scroll_view)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): EqualizerBinding {
            // Inflating against the parent with attach false still gives the root layout params
            // generated from that parent.
            val view = inflater.inflate(R.layout.equalizer, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View) = EqualizerBinding(view as ConstraintLayout)
    }
}
