/*
 * Joins the package name and the suffix by plain concatenation, with no separator.
 */
package unnamed

abstract class TextConcatenator {
    fun concat(packageName: String, suffix: String): String = packageName + suffix
}
