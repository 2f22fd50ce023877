/*
 * Holds where connectivity is read, which is the context's connectivity service, and where status
 * strings are emitted.
 */
package connectivity

import android.content.Context

class ConnectivityReceiver(val source: Source, val events: Events) {
    class Source(private val context: Context) {
        val systemService: Any? get() = context.getSystemService(Context.CONNECTIVITY_SERVICE)
    }

    fun interface Events {
        fun emit(status: String)
    }
}
