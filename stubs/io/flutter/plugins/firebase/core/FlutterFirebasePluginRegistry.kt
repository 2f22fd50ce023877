// Stand-in for the Flutter Firebase plugin registry: asks each registered plugin in turn.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import firebase.App
import java.util.concurrent.ConcurrentHashMap

interface FlutterFirebasePlugin {
    fun getPluginConstantsForFirebaseApp(app: App): Task<Map<String, Any?>>

    fun didReinitializeFirebaseCore(): Task<Void?>
}

/**
 * Awaits on the caller's thread; firebase_core's registry uses a thread pool and returns a Task
 * from didReinitializeFirebaseCore.
 */
object FlutterFirebasePluginRegistry {
    private val plugins = ConcurrentHashMap<String, FlutterFirebasePlugin>()

    fun registerPlugin(name: String, plugin: FlutterFirebasePlugin) = plugins.put(name, plugin)

    // Awaits each plugin in the calling thread, off the main one.
    @Suppress("DEPRECATION")
    fun getPluginConstantsForFirebaseApp(app: App): Task<Map<String, Any?>> = Tasks.call(Runnable::run) {
        plugins.mapValues { Tasks.await(it.value.getPluginConstantsForFirebaseApp(app)) }
    }

    fun didReinitializeFirebaseCore(completion: TaskCompletionSource<*>?) {
        plugins.values.forEach { Tasks.await(it.didReinitializeFirebaseCore()) }
        completion?.setResult(null)
    }
}
