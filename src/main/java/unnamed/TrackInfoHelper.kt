package unnamed

import android.content.Intent
import android.widget.TextView

/** Track title/artist from a player's meta-changed broadcast ("track", "artist" extras). */
class TrackInfoHelper {
    companion object {
        /** Shows the intent's track info when it has a title; returns [title, artist]. */
        @JvmStatic
        fun update(intent: Intent, title: TextView, artist: TextView): Array<String?> {
            val info = arrayOf(intent.getStringExtra("track"), intent.getStringExtra("artist"))
            if (isUpdated(info)) show(title, info[0], artist, info[1])
            return info
        }

        @JvmStatic
        fun isUpdated(info: Array<String?>?): Boolean = info != null && !info[0].isNullOrEmpty()

        @JvmStatic
        fun reset(title: TextView, artist: TextView) {
            title.text = ""
            artist.text = ""
        }

        @JvmStatic
        fun show(title: TextView, titleText: String?, artist: TextView, artistText: String?) {
            title.text = titleText
            artist.text = artistText
        }

        @JvmStatic
        fun parseTrackInfo(intent: Intent, title: TextView, artist: TextView) = update(intent, title, artist)

        @JvmStatic
        fun isValid(info: Array<String?>?) = isUpdated(info)

        @JvmStatic
        fun setTrackInfo(title: TextView, titleText: String?, artist: TextView, artistText: String?) =
            show(title, titleText, artist, artistText)
    }
}
