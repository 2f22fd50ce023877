/*
 * Holds the named backends, the guard that events are scheduled under, and a shared logger.
 * SchedulingTask.run appends its context and event, undecorated, to the guard's pending list, so
 * the guard must be an EventStore or a ClassCastException follows.
 */
package scheduling

import runtime.Backend
import store.EventStore
import sync.Guard
import transport.EventContext
import transport.TransportEvent
import java.util.logging.Logger

class EventScheduler(val backends: Map<String, Backend>, val guard: Guard) {
    companion object {
        val logger: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}

class SchedulingTask(val scheduler: EventScheduler, val context: EventContext, val event: TransportEvent, val kind: Int) : Runnable {
    override fun run() {
        (scheduler.guard as EventStore).pending += context to event
    }
}
