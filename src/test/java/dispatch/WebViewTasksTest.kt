/*
 * Tests webview messaging over an in-memory DartMessenger. Client callbacks must arrive with every
 * object replaced by its instance manager identifier, and cleanup must report collected instances
 * until it is stopped.
 */
package dispatch

import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import holders.BridgeHolder
import io.flutter.embedding.engine.dart.DartMessenger
import messaging.Codec
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import webview.*
import java.lang.reflect.Proxy
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebViewTasksTest {
    private val messenger = DartMessenger()
    /**
     * Construction posts the manager's first cleanup to the main looper, so each test starts its
     * own cleanup schedule.
     */
    private val manager = InstanceManager(BridgeHolder(InstanceManagerApi(messenger)))
    private val received = mutableListOf<Any?>()

    // The other side: keeps each message and replies with an empty list.
    private fun answer(channel: String) {
        // Handlers sit under the webview_flutter_android pigeon prefix; a message on a channel
        // that has no handler gets no reply.
        messenger.handlers["dev.flutter.pigeon.webview_flutter_android.$channel"] = {
            received += Codec(null).decodeMessage(it)
            Codec(null).encodeMessage(emptyList<Any>())
        }
    }

    @Test
    fun clientMessagesCarryEachInstanceAsItsIdentifier() {
        answer("WebViewClient.onReceivedClientCertRequest")
        answer("WebViewClient.requestLoading")
        // The registrar's codec identifies objects through this manager, so the identifiers sent
        // match those looked up later.
        val proxy = WebViewClientProxy(WebViewClientApi(ApiRegistrar(messenger, manager)))
        val view = WebView(RuntimeEnvironment.getApplication())
        val certRequest = object : ClientCertRequest() {
            override fun getKeyTypes() = null
            override fun getPrincipals() = null
            override fun getHost() = "host"
            override fun getPort() = 443
            override fun proceed(key: PrivateKey?, chain: Array<X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() {}
        }
        // Its handler answers null to every call, so the object is used only by identity, which is
        // how identifierFor compares.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null }
        // Kinds 1 and 2 send the certificate request and resource request callbacks; each message
        // lists the proxy, the view and the request.
        PluginCallRunnable(proxy, view, certRequest, 1).run()
        PluginCallRunnable(proxy, view, request, 2).run()
        // Known objects keep their identifiers, so these lookups return the ones already sent.
        val (p, v, c, r) = listOf(proxy, view, certRequest, request).map(manager::identifierFor)
        assertEquals(listOf(listOf(p, v, c), listOf(p, v, r)), received)
    }

    @Test
    fun cleanupReleasesCollectedInstancesUntilStopped() {
        answer("PigeonInternalInstanceManager.removeStrongReference")
        // Registers a fresh object, queues its weak reference by hand, then advances the main
        // looper by one cleanup interval so that cleanup runs.
        val collect = {
            val id = manager.identifierFor(Any())
            manager.weakInstances[id]!!.enqueue() // as the garbage collector does
            ShadowLooper.idleMainLooper(manager.cleanupInterval.toLong(), TimeUnit.MILLISECONDS)
            id
        }
        val (first, second) = listOf(collect(), collect())
        // Each cleanup sends only the identifier collected since the previous one, so the first
        // identifier is not sent twice.
        assertEquals(listOf(listOf(first), listOf(second)), received)
        // A released identifier is removed from both the weak map and the strong map.
        assertFalse(first in manager.weakInstances || first in manager.strongInstances)
        manager.stopped = true
        collect()
        // Once the manager is stopped, a further collection sends nothing, which leaves two
        // messages.
        assertEquals(2, received.size)
    }
}
