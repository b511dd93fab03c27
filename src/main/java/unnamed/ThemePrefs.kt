package unnamed

import android.content.Context

object ThemePrefs {
    fun getSelectedTheme(context: Context): Int = getThemeIndex(context)
}
