/*
 * Shapes app data for replies: toOptionsMessage keeps an app's key, id and project id under their
 * own names, and AppResponse carries what an app initialization answers with.
 */
package dispatch

import firebase.Options

typealias ReplyForwarder = webview.ReplyAdapter

class CorePlugin {
    companion object {
        fun toOptionsMessage(options: Options) =
            mapOf("apiKey" to options.apiKey, "appId" to options.appId, "projectId" to options.projectId)
    }
}

class AppResponse {
    var name: String? = null
    var options: Map<String, String>? = null
    var collectionEnabled: Boolean? = null
    var pluginConstants: Map<String, Any?>? = null
}
