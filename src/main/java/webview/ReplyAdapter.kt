/*
 * Turns decoded channel replies into Result callbacks; the two callback classes log failures and
 * ignore successes.
 */
package webview

import java.util.logging.Logger

// An empty list as the reply is success; anything else fails the message [kind].
class ReplyAdapter(private val callback: (Result<Unit>) -> Unit, private val kind: Int) : (Any?) -> Unit {
    /**
     * The comparison uses list equality, so any empty List matches; a null reply for kind 2 fails
     * with "Message 2: null".
     */
    override fun invoke(reply: Any?) = callback(
        if (reply == emptyList<Any>()) Result.success(Unit) else Result.failure(IllegalStateException("Message $kind: $reply"))
    )
}

class ReplyCallback(private val kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) = warn(result, "Reply $kind")
}

class RemovalCallback(private val identifier: Long) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) = warn(result, "Removing instance $identifier")
}

/**
 * A failure logs a warning such as "Reply 3 failed: <message>" to the "webview" logger.
 */
private fun warn(result: Result<Unit>, what: String) {
    result.onFailure { Logger.getLogger("webview").warning("$what failed: ${it.message}") }
}
