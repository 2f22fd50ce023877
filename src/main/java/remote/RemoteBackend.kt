/*
 * A backend that stamps events with the device SDK level and POSTs them as JSON to a fixed
 * endpoint.
 */
package remote

import android.os.Build
import org.json.JSONObject
import runtime.Backend
import transport.TransportEvent
import java.net.HttpURLConnection
import java.net.URL

class RemoteBackend(private val endpoint: URL) : Backend {
    /**
     * Builds a new event: "sdk" holds the SDK_INT string and replaces any earlier "sdk" entry, and
     * the payload is kept as it is.
     */
    override fun decorate(event: TransportEvent) =
        TransportEvent(event.payload, event.metadata + ("sdk" to Build.VERSION.SDK_INT.toString()))

    // POSTs the event as JSON; true when the endpoint answers 200.
    fun send(event: TransportEvent): Boolean {
        val connection = endpoint.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Metadata nests as an object; for example, payload hello with sdk 35 gives
        // {"payload":"hello","metadata":{"sdk":"35"}}.
        val body = JSONObject().put("payload", event.payload).put("metadata", JSONObject(event.metadata))
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // Reading responseCode sends the request; a failed connection throws instead of returning
        // false.
        return connection.responseCode == 200
    }
}
