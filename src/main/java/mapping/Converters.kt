/*
 * Turns a token result into a map of its token and its expiration timestamp.
 */
package mapping

import core.TokenResult

object Converters {
    fun toTokenMessage(result: TokenResult) =
        mapOf("token" to result.token, "expirationTimestamp" to result.expirationTimestamp)
}
