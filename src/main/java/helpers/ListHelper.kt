/*
 * Wraps one item, null included, in a one-element list.
 */
package helpers

object ListHelper {
    fun singletonOf(item: Any?): List<Any?> = listOf(item)
}
