package unnamed

/** An app the promo tile can show: its name and package. */
class AppInfo(val name: String, val packageName: String)
