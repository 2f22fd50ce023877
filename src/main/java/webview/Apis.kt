/*
 * Links webview APIs to a messenger: the registrar's codec sends other objects as the instance
 * manager's identifiers, while InstanceManagerApi's codec has no identify function and takes only
 * plain values.
 */
package webview

import messaging.Codec
import messaging.Messenger
import java.util.function.Supplier

class InstanceManagerApi(val messenger: Messenger) {
    companion object {
        val codecProvider = Supplier { Codec(null) }
    }
}

class WebViewClientProxy(val api: WebViewClientApi)

class WebViewClientApi(val registrar: ApiRegistrar)

class ApiRegistrar(val messenger: Messenger, val instanceManager: InstanceManager) {
    fun codec() = Codec(instanceManager::identifierFor)
}
