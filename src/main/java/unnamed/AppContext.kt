package unnamed

import androidx.appcompat.app.AppCompatActivity

/** Base of the older settings screen; its companion answers whether the layout runs right to left. */
open class AppContext : AppCompatActivity() {
    companion object {
        fun isRtl(): Boolean = RtlUtils.isRtl()
    }
}
