/*
 * Finds the playback-control views (previous, play, next, track name and artist, open text, track
 * area) inside any view that includes layout_control; bind() is the only way to build one, and
 * every lookup happens once, at construction.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import music.bassbooster.equalizer.R

/** View binding of R.layout.layout_control (a merge layout), bound on any view that contains it. */
class LayoutControlBinding private constructor(val root: View) {
    val previousButton: ImageView = root.findViewById(R.id.previousButton)
    val playButton: ImageView = root.findViewById(R.id.playButton)
    val nextButton: ImageView = root.findViewById(R.id.nextButton)
    val trackName: TextView = root.findViewById(R.id.trackName)
    val trackArtist: TextView = root.findViewById(R.id.trackArtist)
    val tvOpen: TextView = root.findViewById(R.id.tv_open)
    val trackLayout: View = root.findViewById(R.id.trackLayout)

    companion object {
        // The root is any view holding the merged views; nothing is inflated here.
        @JvmStatic
        fun bind(root: View) = LayoutControlBinding(root)
    }
}
