/*
 * Gives each object a Long identifier and holds the object both weakly and strongly. Weak
 * references report to referenceQueue, where referenceIds maps each one back to its identifier.
 * The cleanup runnable is first posted to the main looper cleanupInterval milliseconds after
 * construction.
 */
package webview

import android.os.Handler
import android.os.Looper
import dispatch.PluginMainRunnable
import holders.BridgeHolder
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class InstanceManager(val finalizationListener: BridgeHolder) {
    val referenceQueue = ReferenceQueue<Any>()
    val referenceIds = HashMap<WeakReference<*>, Long>()
    val weakInstances = HashMap<Long, WeakReference<Any>>()
    val strongInstances = HashMap<Long, Any>()
    val handler = Handler(Looper.getMainLooper())
    val cleanupInterval = 3000
    val cleanupRunnable = PluginMainRunnable(this, 1)
    var stopped = false
    private var nextIdentifier = 0L

    init {
        handler.postDelayed(cleanupRunnable, cleanupInterval.toLong())
    }

    fun identifierFor(instance: Any): Long {
        // This is an identity search over every weak entry, so its cost is linear in their number;
        // an object that is already known keeps its identifier.
        weakInstances.entries.firstOrNull { it.value.get() === instance }?.let { return it.key }
        val identifier = nextIdentifier++
        val reference = WeakReference(instance, referenceQueue)
        referenceIds[reference] = identifier
        weakInstances[identifier] = reference
        // While this strong entry exists, the object cannot be collected, so the garbage collector
        // does not queue its reference.
        strongInstances[identifier] = instance
        return identifier
    }
}
