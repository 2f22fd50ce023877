/*
 * Tests the Firebase dispatch tasks for app initialization, reinitialization and the current
 * user's token. They run against one registered plugin, which answers constants with the app's
 * name and counts reinitializations.
 */
package dispatch

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import firebase.*
import io.flutter.plugins.firebase.core.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plugin.*
import user.UserImpl
import kotlin.concurrent.thread

// Tasks that await run on a worker thread, as the host runs them.
@RunWith(RobolectricTestRunner::class)
class FirebaseTasksTest {
    private var reinitialized = 0

    init {
        // JUnit makes a new test instance for each test, and put replaces the "test" entry, so the
        // registry asks only this instance's plugin and reinitialized counts only its calls.
        FlutterFirebasePluginRegistry.registerPlugin("test", object : FlutterFirebasePlugin {
            override fun getPluginConstantsForFirebaseApp(app: App) = Tasks.forResult(mapOf<String, Any?>("app" to app.name))

            override fun didReinitializeFirebaseCore() = Tasks.forResult<Void?>(null).also { reinitialized++ }
        })
    }

    @Test
    fun initializeAppRespondsWithTheAppUntilItIsDeleted() {
        val app = App("core", Options("key", "id", "project"))
        // Disabled so that the false in the response shows it comes from the app's settings and
        // not from the default true.
        app.collectionSettings.get().enabled = false
        // Each call builds a fresh completion source and runs the kind-0 task on a joined thread,
        // so the returned task is expected to be complete.
        val respond = { TaskCompletionSource<Any>().also { thread { PluginCallRunnable(CorePlugin(), app, it, 0).run() }.join() }.task }
        val response = respond().result as AppResponse
        assertEquals(listOf("core", "project", false), listOf(response.name, response.options!!["projectId"], response.collectionEnabled))
        assertEquals(mapOf("app" to "core"), response.pluginConstants!!["test"])
        app.delete()
        // Once the app is deleted, the same call must fail the task with IllegalStateException
        // instead of answering.
        assertTrue(respond().exception is IllegalStateException)
    }

    @Test
    fun reinitializeCompletesAfterEveryPlugin() {
        val completion = TaskCompletionSource<Void?>()
        // Expects every registered plugin to be told once, and then the completion to succeed.
        thread { PluginMainRunnable(completion, 0).run() }.join()
        assertEquals(1, reinitialized)
        assertTrue(completion.task.isSuccessful)
    }

    @Test
    fun tokenOfTheCurrentUserOrTheError() {
        val app = App("auth", Options("key", "id", "project"))
        val results = mutableListOf<Any?>()
        val callback = object : ResultCallback {
            override fun success(result: Any?) { results += (result as Map<*, *>)["token"] }

            override fun error(error: Exception) { results += error.javaClass }
        }
        // Run one finds no user and must fail. Alice then signs in, so run two, which forces a
        // refresh, gets a new token "alice.1", the first one FirebaseAuth issues. A null flag must
        // fail with NullPointerException.
        for (forceRefresh in listOf(false, true, null)) {
            thread { PluginCallRunnable(AppMessage("auth"), callback, forceRefresh, 4).run() }.join()
            // This is the same auth object that the lookup reaches through App.forName("auth").
            FirebaseAuth.getInstance(app).currentUser = UserImpl("alice", "auth")
        }
        assertEquals(listOf(IllegalStateException::class.java, "alice.1", NullPointerException::class.java), results)
    }
}
