package unnamed

import androidx.appcompat.app.AppCompatActivity

/** Base of the app's AppCompat screens. */
open class BaseActivity : AppCompatActivity()
