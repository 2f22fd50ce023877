/*
 * Names an event's backend, and holds an event's payload with string metadata.
 */
package transport

class EventContext(val backendName: String)

class TransportEvent(val payload: String, val metadata: Map<String, String>)
