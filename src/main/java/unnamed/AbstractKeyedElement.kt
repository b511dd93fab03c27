package unnamed

import kotlin.coroutines.CoroutineContext

abstract class AbstractKeyedElement<BB : CoroutineContext.Element, E : BB>(
    baseKey: CoroutineContext.Key<BB>,
    @JvmField val safeCast: (element: CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    /**
     * Chained keys collapse to the root base key, so every nested subkey shares one topmost key.
     */
    @JvmField
    val topmostKey: CoroutineContext.Key<*> =
        if (baseKey is AbstractKeyedElement<*, *>) baseKey.topmostKey else baseKey

    /**
     * Returns `true` if the specified [key] equals to this key
     * or equals to [topmostKey] of this key.
     */
    fun isSubKey(key: CoroutineContext.Key<*>): Boolean {
        // Compares by identity, so an equal but separate key object does not match.
        return key === this || topmostKey === key
    }

    /**
     * Tries to cast the specified [element] to this element.
     */
    public fun tryCast(element: CoroutineContext.Element): E? = safeCast(element)
}
