/*
 * Sends a list on the named channel, encoding it with the codec and decoding any reply before
 * passing it on.
 */
package channel

import messaging.Codec
import messaging.Messenger

class MessageChannel(val kind: Int, val name: String, val messenger: Messenger, val codec: Codec, val taskQueue: Any?) {
    fun send(message: List<*>?, reply: ((Any?) -> Unit)?) {
        messenger.send(name, codec.encodeMessage(message), reply?.let { { bytes -> it(codec.decodeMessage(bytes)) } })
    }
}
