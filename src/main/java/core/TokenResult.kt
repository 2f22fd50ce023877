/*
 * An access token string with the timestamp at which it expires.
 */
package core

class TokenResult(val token: String, val expirationTimestamp: Long)
