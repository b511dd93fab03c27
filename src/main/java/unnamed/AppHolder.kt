package unnamed

import android.content.Context
import net.fenvaro.android.xmlparser.application.AbstractApplication

/** Base of the running application; holds its context for helpers that have none. */
abstract class AppHolder : AbstractApplication() {
    abstract fun getAppCode(): String

    override fun onCreate() {
        context = applicationContext ?: this
        super.onCreate()
    }

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun getContext(): Context? = context

        internal fun install(app: Context) {
            if (context == null) context = app
        }
    }
}
