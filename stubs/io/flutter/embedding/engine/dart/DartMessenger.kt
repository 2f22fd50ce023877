// Stand-in for the Flutter engine's messenger: a channel's handler is the other side.
package io.flutter.embedding.engine.dart

import messaging.Messenger
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class DartMessenger : Messenger {
    val handlers = ConcurrentHashMap<String, (ByteBuffer?) -> ByteBuffer?>()

    /**
     * Answers synchronously from a local handler instead of from Dart.
     */
    override fun send(channel: String, message: ByteBuffer?, reply: ((ByteBuffer?) -> Unit)?) {
        val answer = handlers[channel]?.invoke(message) ?: return
        reply?.invoke(answer)
    }
}
