// Stand-in for the process lifecycle owner, its counters and flags open to the tasks.
package androidx.lifecycle

/**
 * The constructor is public here; androidx offers only a singleton through get().
 */
class ProcessLifecycleOwner {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = true
    var stopSent = true
    val registry = Registry()

    class Registry {
        var state = Lifecycle.State.INITIALIZED

        fun handleLifecycleEvent(event: Lifecycle.Event) {
            state = event.targetState
        }
    }
}
