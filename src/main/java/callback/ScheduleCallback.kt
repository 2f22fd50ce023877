/*
 * Callback given the exception that scheduling ended with, or null.
 */
package callback

fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
