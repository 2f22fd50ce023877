/*
 * Uploads each pending event through its named RemoteBackend and drops only those answered with
 * 200; the rest stay, including events whose backend is missing or of another type.
 */
package plugin

import remote.RemoteBackend
import store.EventStore
import upload.Uploader

class UploaderTask(private val uploader: Uploader) : Runnable {
    override fun run() {
        (uploader.guard as EventStore).pending.removeAll { (context, event) ->
            (uploader.backends[context.backendName] as? RemoteBackend)?.send(event) == true
        }
    }
}
