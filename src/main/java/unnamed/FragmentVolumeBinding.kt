/*
 * Looks up the volume page's slider, percent and hint texts, boost icon and boost list once, when
 * the binding is built from an inflated fragment_volume root; inflate() is the usual way to get
 * one.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import music.bassbooster.equalizer.R

/** View binding of layout/fragment_volume.xml. */
class FragmentVolumeBinding(val root: View) {
    /**
     * Every field is non-null, so construction throws if the layout lacks any of these ids.
     */
    val volumeSlider: VolumeSlider = root.findViewById(R.id.volume_slider)
    val percentText: TextView = root.findViewById(R.id.percent_text)
    val hintText: TextView = root.findViewById(R.id.hint_text)
    val boostIcon: ImageView = root.findViewById(R.id.boost_icon)
    val boostList: RecyclerView = root.findViewById(R.id.boost_list)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentVolumeBinding(inflater.inflate(R.layout.fragment_volume, parent, false).also {
                if (attachToParent) parent?.addView(it)
            })
    }
}
