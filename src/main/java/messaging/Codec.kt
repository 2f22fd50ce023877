/*
 * Carries message lists as Java-serialized bytes in a ByteBuffer. Plain values are null, String,
 * Number and Boolean; with a null identify, any other element throws NullPointerException.
 */
package messaging

import java.io.*
import java.nio.ByteBuffer

// An element that is no plain value goes as its identifier.
class Codec(private val identify: ((Any) -> Long)?) {
    fun encodeMessage(message: List<*>?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { out ->
            out.writeObject(message?.map { if (it == null || it is String || it is Number || it is Boolean) it else identify!!(it) })
        }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    fun decodeMessage(message: ByteBuffer?): Any? {
        // Reading moves the buffer's position to its limit, so the same buffer decodes only once.
        val bytes = ByteArray((message ?: return null).remaining()).also { message.get(it) }
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }
}
