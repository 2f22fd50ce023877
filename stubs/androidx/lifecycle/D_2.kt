// Stand-in for the process lifecycle owner: a started count, b resumed count, c pause sent, d stop sent.
package androidx.lifecycle

typealias k_2 = Lifecycle.Event

class D_2 {
    var a = 0
    var b = 0
    var c = true
    var d = true
    val f = Registry()

    class Registry {
        var state = Lifecycle.State.INITIALIZED

        fun e(event: k_2) {
            state = event.targetState
        }
    }
}
