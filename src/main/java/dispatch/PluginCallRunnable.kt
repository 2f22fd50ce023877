/*
 * Runs one of five jobs from run(), chosen by selector, and casts the three constructor arguments
 * to whatever that job needs. Selector 0 gathers an app's name, options, collection flag and
 * plugin constants into an AppResponse and settles a TaskCompletionSource. Selectors 1 and 2
 * forward a WebView client-certificate request or a resource request over a named message channel.
 * Selector 3 routes a transport event to its registered backend and schedules it under the
 * scheduler's guard, and any other value fetches the current user's access token. Only selector 3
 * reads the callback field, which the secondary constructor sets.
 */
package dispatch

import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import auth.UserLookup
import callback.ScheduleCallback
import channel.MessageChannel
import collections.ListUtils
import errors.ErrorFactory
import firebase.App
import mapping.Converters
import plugin.AppMessage
import plugin.ResultCallback
import remote.RemoteBackend
import runtime.Backend
import scheduling.EventScheduler
import scheduling.SchedulingTask
import store.EventStore
import sync.Guard
import transport.EventContext
import transport.TransportEvent
import webview.ReplyAdapter
import webview.ReplyCallback
import webview.WebViewClientProxy

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.util.logging.Logger

// Runs one of several merged tasks, chosen by [selector].
class PluginCallRunnable(
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val selector: Int,
) : Runnable {

    /**
     * Set only by the secondary constructor; with the primary constructor it stays null and
     * selector 3 reports its outcome to no one.
     */
    var callback: ScheduleCallback? = null

    /**
     * Passes scheduler, context and event in that order, so that under selector 3 run() finds them
     * in firstArg, secondArg and thirdArg.
     */
    constructor(scheduler: EventScheduler, context: EventContext, callback: ScheduleCallback, event: TransportEvent) :
        this(scheduler, context, event, 3) {
        this.callback = callback
    }

    override fun run() {
        when (selector) {
            0 -> {
                // Builds the initialize-app response for the given app.
                val app = secondArg as App
                val completion = thirdArg as TaskCompletionSource<Any>
                val plugin = firstArg as CorePlugin
                // Once this block is entered, the completion source is settled exactly once: with
                // the response, or with whatever exception any step throws, including the two null
                // checks below.
                try {
                    app.ensureActive()
                    val name: String? = app.name
                    app.ensureActive()
                    val options = CorePlugin.toOptionsMessage(app.options)
                    app.ensureActive()
                    val settings = app.collectionSettings.get()
                    val enabled: Boolean
                    // The enabled flag is read while holding the settings object's monitor, so the
                    // read is ordered with other code that synchronizes on the same object.
                    synchronized(settings) { enabled = settings.enabled }
                    // Tasks.await blocks this thread until the plugin-constants task finishes and
                    // rethrows a failure as an exception, which the catch turns into setException;
                    // it cannot be used on the main thread.
                    val map = Tasks.await(
                        FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app)
                    )
                    val response = AppResponse()
                    // A null name or a null constants map settles the completion with
                    // IllegalStateException instead of a partly filled response.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    response.name = name
                    response.options = options
                    response.collectionEnabled = enabled
                    if (map == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    response.pluginConstants = map
                    completion.setResult(response)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            1 -> {
                val callback = ReplyCallback(3)
                val proxy = firstArg as WebViewClientProxy
                val api = proxy.api
                val view = secondArg as WebView
                val request = thirdArg as ClientCertRequest
                val registrar = api.registrar
                val codec = registrar.codec()
                // Sends proxy, view and request as one three-element list, encoded with the
                // registrar's codec; the reply goes to the adapter and nothing here waits for it.
                MessageChannel(
                    15,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                    registrar.messenger,
                    codec,
                    null,
                ).send(ListUtils.listOf(proxy, view, request), ReplyAdapter(callback, 6))
            }
            2 -> {
                val callback = ReplyCallback(3)
                val proxy = firstArg as WebViewClientProxy
                val api = proxy.api
                val view = secondArg as WebView
                val request = thirdArg as WebResourceRequest
                val registrar = api.registrar
                val codec = registrar.codec()
                // Differs from the client-certificate case only in the channel name, the request
                // type and the adapter variant.
                MessageChannel(
                    15,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                    registrar.messenger,
                    codec,
                    null,
                ).send(ListUtils.listOf(proxy, view, request), ReplyAdapter(callback, 7))
            }
            3 -> {
                val context = secondArg as EventContext
                val backendName: String = context.backendName
                val event = thirdArg as TransportEvent
                val scheduler = firstArg as EventScheduler
                val logger: Logger = EventScheduler.logger
                try {
                    val backend: Backend? = scheduler.backends.get(backendName)
                    // An unregistered backend logs a warning and is reported; the event is dropped.
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // The backend is cast to RemoteBackend to decorate the event; a backend of
                        // any other type throws ClassCastException, which the catch below logs and
                        // reports.
                        val decorated: TransportEvent = (backend as RemoteBackend).decorate(event)
                        val guard: Guard = scheduler.guard
                        // The decorated event, not the original, is the one handed to the
                        // scheduling task, which runs inside runCritical on the guard cast to
                        // EventStore.
                        val task = SchedulingTask(scheduler, context, decorated, 0)
                        (guard as EventStore).runCritical(task)
                        // Success is reported with null only after runCritical has returned.
                        callback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Failures are logged and reported to the callback.
                    logger.warning("Error scheduling event " + e.message)
                    callback?.onSchedule(e)
                }
            }
            else -> {
                // Fetches the current user's token and reports it to the result callback.
                val forceRefresh = thirdArg as Boolean?
                val user = UserLookup.currentUser(firstArg as AppMessage?)
                val result = secondArg as ResultCallback
                // Without a current user the token request is never made.
                if (user == null) {
                    result.error(ErrorFactory.noUserError())
                } else {
                    try {
                        // A null forceRefresh throws NullPointerException here, inside the try, so
                        // it ends as result.error rather than escaping run().
                        val booleanValue: Boolean = forceRefresh!!
                        // Blocks until the access token comes back from the FirebaseAuth instance
                        // of the user's own app, looked up by user.appName, then converts it
                        // before passing it on.
                        result.success(
                            Converters.toTokenMessage(
                                Tasks.await(
                                    FirebaseAuth.getInstance(
                                        App.forName(user.appName)
                                    ).getAccessToken(user, booleanValue)
                                )
                            )
                        )
                    } catch (e: Exception) {
                        result.error(ErrorFactory.fromException(e))
                    }
                }
            }
        }
    }
}
