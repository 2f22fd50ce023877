/*
 * A hook for backends to decorate events, and a holder of an optional Toast.
 */
package runtime

import android.widget.Toast
import transport.TransportEvent

interface Backend {
    fun decorate(event: TransportEvent): TransportEvent
}

class ToastHolder(val toast: Toast?)
