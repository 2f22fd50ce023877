/*
 * Runs one of many small jobs from run(), chosen by kind, and casts target to the type that job
 * expects. The jobs include re-initialising Firebase core, sweeping garbage-collected WebView
 * instances and telling the other side to release them, and showing a toast. Others schedule an
 * uploader task, execute an operation, dispatch deferred ON_PAUSE and ON_STOP, drain a work queue
 * and emit the current connectivity status. The instance sweep reposts itself through the
 * manager's handler, so it repeats until the manager is stopped. Only kind 4 reads the operation
 * field, which the secondary constructor sets.
 */
package dispatch

import activity.ActivityTask
import activity.MenuActivity
import activity.PendingAction
import channel.MessageChannel
import connectivity.ConnectivityReceiver
import engine.EngineHost
import engine.EngineStarter
import helpers.ListHelper
import holders.BridgeHolder
import operation.Operation
import operation.OperationExecutor
import plugin.UploaderTask
import runner.WorkQueue
import runtime.ToastHolder
import store.EventStore
import upload.Uploader
import webview.InstanceManager
import webview.InstanceManagerApi
import webview.RemovalCallback
import widgets.WidgetItem

import android.net.ConnectivityManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.tasks.TaskCompletionSource

import io.flutter.plugin.platform.s_2
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.lang.ref.WeakReference

// Runs one of several merged tasks on [target], chosen by [kind].
class PluginMainRunnable(
    val target: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Set only by the secondary constructor, which fixes kind to 4; with the primary constructor
     * it stays null and kind 4 passes null to execute.
     */
    var operation: Operation? = null

    constructor(executor: OperationExecutor, operation: Operation) : this(executor, 4) {
        this.operation = operation
    }

    override fun run() {
        when (kind) {
            0 -> {
                FlutterFirebasePluginRegistry.didReinitializeFirebaseCore(target as TaskCompletionSource<*>?)
            }
            1 -> {
                // Drops collected instances and tells the other side to release them.
                val manager = target as InstanceManager
                // A stopped manager neither sweeps nor reposts the cleanup.
                if (manager.stopped) return
                while (true) {
                    // poll does not block, so the loop ends as soon as the reference queue is
                    // empty.
                    val reference = manager.referenceQueue.poll() as WeakReference<*>? ?: break
                    val identifiers = manager.referenceIds
                    // A reference with no recorded identifier is skipped; otherwise the identifier
                    // leaves the id map and both instance maps before the release message is sent.
                    val identifier = identifiers.remove(reference) ?: continue
                    manager.weakInstances.remove(identifier)
                    manager.strongInstances.remove(identifier)
                    val listener: BridgeHolder = manager.finalizationListener
                    val callback = RemovalCallback(identifier)
                    val api = listener.api
                    val codec = InstanceManagerApi.codecProvider.get()
                    val messenger = api.messenger
                    val channel = MessageChannel(
                        15,
                        "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                        messenger,
                        codec,
                        null,
                    )
                    // One message goes out for each collected reference, carrying its identifier
                    // as a single-element list.
                    channel.send(ListHelper.singletonOf(identifier), ReplyForwarder(callback, 15))
                }
                // Reposts the same cleanup runnable after cleanupInterval milliseconds, so sweeps
                // repeat until stopped is set.
                manager.handler.postDelayed(manager.cleanupRunnable, manager.cleanupInterval.toLong())
            }
            2 -> {
                val toast = (target as ToastHolder).toast
                // With no toast set, nothing is shown.
                toast?.show()
            }
            3 -> {
                val uploader = target as Uploader
                val task = UploaderTask(uploader)
                val eventStore: EventStore = uploader.guard as EventStore
                // The uploader task runs inside runCritical on the uploader's guard, cast to
                // EventStore, just as event scheduling does.
                eventStore.runCritical(task)
            }
            4 -> {
                val executor = target as OperationExecutor
                executor.execute(operation)
            }
            5 -> {
                val owner: ProcessLifecycleOwner = target as ProcessLifecycleOwner
                // For example, with resumedCounter 0 and startedCounter 0, one run sends ON_PAUSE
                // and then ON_STOP; with resumedCounter 1 and pauseSent false it sends neither.
                val resumed: Int = owner.resumedCounter
                val registry = owner.registry
                // ON_PAUSE is dispatched only when resumedCounter is zero, and pauseSent records that it was.
                if (resumed == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP is dispatched only after pauseSent is set and startedCounter is zero, so a stop is never sent
                // without a recorded pause.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            6 -> {
                (target as MenuActivity).invalidateOptionsMenu()
            }
            7 -> {
                val action: PendingAction = target as PendingAction
                val runnable: Runnable? = action.runnable
                // The runnable is cleared after it runs, so a later run of this job does nothing.
                if (runnable != null) {
                    runnable.run()
                    action.runnable = null
                }
            }
            8 -> {
                ActivityTask.execute(target as ActivityTask?)
            }
            9 -> {
                // Runs queued work in order until the queue is empty or something is active.
                while (true) {
                    val queue = target as WorkQueue
                    // For example, with three pending items and current null, all three run in
                    // order; if the second action sets current, that item is still removed and the
                    // third stays queued.
                    val pending = queue.pending
                    if (pending.isEmpty()) break
                    if (queue.current != null) break
                    pending.get(0).action.run()
                    pending.removeAt(0)
                }
            }
            10 -> {
                val receiver: ConnectivityReceiver = target as ConnectivityReceiver
                val events = receiver.events
                val manager: ConnectivityManager = receiver.source.systemService as ConnectivityManager
                // Without an active network, activeNetwork is null and so are the capabilities,
                // and that null is passed on to the conversion as is.
                val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                val status = BridgeHolder.connectivityFrom(networkCapabilities)
                // The status is emitted on every run, whether or not it changed.
                events.emit(status)
            }
            11 -> {
                (target as s_2).i(false)
            }
            12 -> {
                val starter: EngineStarter = target as EngineStarter
                val host: EngineHost = starter.host
                host.jni.prefetchDefaultFontManager()
            }
            else -> {
                target as WidgetItem
            }
        }
    }
}
