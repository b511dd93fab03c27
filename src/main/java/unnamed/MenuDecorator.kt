package unnamed

import android.app.Activity
import android.view.View

/** Prepares the drawer's menu view. */
object MenuDecorator {
    /** Lets the menu consume touches so they do not fall through the open drawer to the page below. */
    @JvmStatic
    fun attach(activity: Activity, menu: View) {
        menu.isClickable = true
    }
}
