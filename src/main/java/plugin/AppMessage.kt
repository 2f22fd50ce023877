/*
 * Names the app a call targets, plus a callback for success or error.
 */
package plugin

class AppMessage(val appName: String)

interface ResultCallback {
    fun success(result: Any?)

    fun error(error: Exception)
}
