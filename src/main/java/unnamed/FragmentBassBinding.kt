/*
 * Binding for the bass tab's layout: inflate or bind resolves its nine views once by id and holds
 * them, with a root of any View type. inflate never lets the inflater attach the view; it adds the
 * view itself when attachToParent is true and parent is non-null. A view missing from the layout,
 * or of a different type, makes construction fail.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.view.SwitchButton

/** Views of R.layout.fragment_bass (BassFragment). */
class FragmentBassBinding private constructor(val root: View) {
    val container: View = root.findViewById(R.id.bass_container)
    val bassTitle: TextView = root.findViewById(R.id.tv_bass_title)
    val virtualizerTitle: TextView = root.findViewById(R.id.tv_virtualizer_title)
    val bassValue: TextView = root.findViewById(R.id.tv_bass_value)
    val virtualizerValue: TextView = root.findViewById(R.id.tv_virtualizer_value)
    val bassSlider: PercentSlider = root.findViewById(R.id.bass_slider)
    val virtualizerSlider: PercentSlider = root.findViewById(R.id.virtualizer_slider)
    val bassSwitch: SwitchButton = root.findViewById(R.id.sb_bass)
    val virtualizerSwitch: SwitchButton = root.findViewById(R.id.sb_virtualizer)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentBassBinding {
            val view = inflater.inflate(R.layout.fragment_bass, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View) = FragmentBassBinding(view)
    }
}
