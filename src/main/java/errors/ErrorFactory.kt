/*
 * Builds the errors that are reported; fromException returns an ExecutionException's cause when
 * that cause is an Exception, and otherwise e itself.
 */
package errors

import java.util.concurrent.ExecutionException

object ErrorFactory {
    fun noUserError() = IllegalStateException("No user is signed in")

    // Tasks.await wraps a task's failure.
    fun fromException(e: Exception) = (e as? ExecutionException)?.cause as? Exception ?: e
}
