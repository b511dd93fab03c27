package unnamed

/**
 * Boxes [primitive] into a [java.lang.Boolean].
 */
fun boxBoolean(primitive: Boolean): Boolean? = primitive

/**
 * Boxes [primitive] into a new [java.lang.Integer] instance.
 */
@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
fun boxInt(primitive: Int): java.lang.Integer = java.lang.Integer(primitive)
