/*
 * Tests scheduling and uploading of transport events against a local HTTP collection server and
 * one shared EventStore. A "plain" backend, which returns events unchanged, sits beside the remote
 * one.
 */
package dispatch

import collector.CollectionServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.RemoteBackend
import runtime.Backend
import scheduling.EventScheduler
import store.EventStore
import transport.*
import upload.Uploader

@RunWith(RobolectricTestRunner::class)
class TransportTasksTest {
    private val server = CollectionServer()
    private val store = EventStore()
    private val plain = object : Backend {
        override fun decorate(event: TransportEvent) = event
    }
    /**
     * Only "remote" is a RemoteBackend, and no backend is named "missing".
     */
    private val backends = mapOf("remote" to RemoteBackend(server.url), "plain" to plain)

    @After
    fun close() = server.close()

    @Test
    fun scheduleStoresTheDecoratedEventOrReportsWhyNot() {
        val errors = mutableListOf<Any?>()
        // Expected results: "remote" reports null, the unknown name reports
        // IllegalArgumentException, and the non-remote "plain" reports ClassCastException.
        for (name in listOf("remote", "missing", "plain")) {
            val event = TransportEvent("hello", mapOf("k" to "v"))
            PluginCallRunnable(EventScheduler(backends, store), EventContext(name), { errors += it?.javaClass }, event).run()
        }
        assertEquals(listOf(null, IllegalArgumentException::class.java, ClassCastException::class.java), errors)
        // Only the remote event is stored, decorated with "sdk" from the SDK level, which this run
        // expects to be 35.
        val (context, event) = store.pending.single()
        assertEquals("remote", context.backendName)
        assertEquals(mapOf("k" to "v", "sdk" to "35"), event.metadata)
    }

    @Test
    fun uploadSendsStoredEventsAndKeepsThoseNotSent() {
        store.pending += EventContext("remote") to TransportEvent("hello", mapOf("sdk" to "35"))
        store.pending += EventContext("missing") to TransportEvent("kept", emptyMap())
        // Kind 3 uploads: the server must receive the first event as JSON, and the event with no
        // backend must stay pending.
        PluginMainRunnable(Uploader(store, backends), 3).run()
        assertEquals(listOf("""{"payload":"hello","metadata":{"sdk":"35"}}"""), server.bodies)
        assertEquals("kept", store.pending.single().second.payload)
    }
}
