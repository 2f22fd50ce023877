/*
 * Turns varargs into a List, keeping their order and any nulls.
 */
package collections

object ListUtils {
    fun listOf(vararg items: Any?): List<Any?> = items.toList()
}
