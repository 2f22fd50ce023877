/*
 * Holds the instance manager API and names the connectivity of given network capabilities.
 */
package holders

import android.net.NetworkCapabilities
import webview.InstanceManagerApi

class BridgeHolder(val api: InstanceManagerApi) {
    companion object {
        /**
         * The checks run in order, so a network with both Wi-Fi and cellular is "wifi"; null
         * capabilities give "none", and any unlisted transport, such as Bluetooth, gives "other".
         */
        fun connectivityFrom(capabilities: NetworkCapabilities?) = when {
            capabilities == null -> "none"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> "other"
        }
    }
}
