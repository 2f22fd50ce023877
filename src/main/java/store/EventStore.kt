/*
 * runCritical locks on the store object itself; it runs the task on the caller's thread and lets
 * the task's exceptions through.
 */
package store

import sync.Guard
import transport.EventContext
import transport.TransportEvent

// Pending events; their work runs in one critical section at a time.
class EventStore : Guard {
    val pending = mutableListOf<Pair<EventContext, TransportEvent>>()

    override fun runCritical(task: Runnable) = synchronized(this) { task.run() }
}
