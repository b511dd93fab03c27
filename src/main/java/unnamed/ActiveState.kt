/*
 * Singleton IncompleteState marker whose string form is the text "Active".
 */
package unnamed

internal object ActiveState : IncompleteState {
    override fun toString(): String = "Active"
}
