/*
 * Sends bytes on a named channel with an optional callback for the answer bytes.
 */
package messaging

import java.nio.ByteBuffer

interface Messenger {
    fun send(channel: String, message: ByteBuffer?, reply: ((ByteBuffer?) -> Unit)?)
}
