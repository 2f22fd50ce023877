/*
 * Tests PluginMainRunnable on Android and Flutter objects: a toast, operations, pending actions
 * and activity tasks, a work queue, the process lifecycle stop, the options menu, connectivity and
 * engine calls. ran logs the numbers that actions append, so the order is checked as well.
 */
package dispatch

import activity.*
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.*
import android.view.Menu
import android.widget.Toast
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.ProcessLifecycleOwner
import connectivity.ConnectivityReceiver
import engine.*
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.s_2
import operation.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import runner.WorkQueue
import runtime.ToastHolder
import work.WorkItem

@RunWith(RobolectricTestRunner::class)
class OtherTasksTest {
    private val context = RuntimeEnvironment.getApplication()
    private val ran = mutableListOf<Int>()

    /**
     * Counts onCreateOptionsMenu calls, so a rebuilt menu shows up as one more.
     */
    class CountingActivity : MenuActivity() {
        var menus = 0

        override fun onCreateOptionsMenu(menu: Menu) = super.onCreateOptionsMenu(menu).also { menus++ }
    }

    @Test
    fun toastShows() {
        val toast = Toast.makeText(context, "hello", Toast.LENGTH_SHORT)
        // Kind 2 must show the held toast, which Robolectric then reports as the latest one.
        PluginMainRunnable(ToastHolder(toast), 2).run()
        assertSame(toast, ShadowToast.getLatestToast())
    }

    @Test
    fun operationIsExecuted() {
        PluginMainRunnable(OperationExecutor(), Operation { ran += 4 }).run()
        assertEquals(listOf(4), ran)
    }

    @Test
    fun processStopIsSentOnlyAfterAPause() {
        // The owner's flags start as true, so they are cleared here; with one activity still
        // resumed, kind 5 must leave the registry at INITIALIZED.
        val owner = ProcessLifecycleOwner().apply { resumedCounter = 1; pauseSent = false; stopSent = false }
        PluginMainRunnable(owner, 5).run()
        assertEquals(State.INITIALIZED, owner.registry.state)
        owner.resumedCounter = 0
        // With no activity resumed, kind 5 must send the stop and leave the registry at CREATED,
        // the target state of ON_STOP.
        PluginMainRunnable(owner, 5).run()
        assertTrue(owner.stopSent && owner.registry.state == State.CREATED)
    }

    @Test
    fun optionsMenuIsCreatedAgain() {
        val activity = Robolectric.buildActivity(CountingActivity::class.java).setup().get()
        val menus = activity.menus
        PluginMainRunnable(activity, 6).run()
        // The looper is idled so that a menu rebuild posted to the main looper runs before
        // counting.
        ShadowLooper.idleMainLooper()
        assertEquals(menus + 1, activity.menus)
    }

    @Test
    fun pendingActionRunsOnceAndActivityTaskRuns() {
        val action = PendingAction { ran += 7 }
        // Two runs of one pending action must log 7 only once; the activity task then logs 8.
        repeat(2) { PluginMainRunnable(action, 7).run() }
        PluginMainRunnable(ActivityTask { ran += 8 }, 8).run()
        assertEquals(listOf(7, 8), ran)
    }

    @Test
    fun workQueueRunsInOrderUntilOneIsCurrent() {
        val queue = WorkQueue()
        // The second item sets current, so draining must stop after it: only 1 is logged, and only
        // the third item stays pending.
        queue.pending += listOf(WorkItem { ran += 1 }, WorkItem { queue.current = WorkItem {} }, WorkItem { ran += 3 })
        PluginMainRunnable(queue, 9).run()
        assertEquals(listOf(1), ran)
        assertEquals(1, queue.pending.size)
    }

    @Test
    fun connectivityEmitsTheActiveNetworksTransport() {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val statuses = mutableListOf<String>()
        val task = PluginMainRunnable(ConnectivityReceiver(ConnectivityReceiver.Source(context)) { statuses += it }, 10)
        // Bluetooth should report "other" and null should report "none", as in
        // BridgeHolder.connectivityFrom.
        for (transport in listOf(TRANSPORT_WIFI, TRANSPORT_ETHERNET, TRANSPORT_CELLULAR, TRANSPORT_BLUETOOTH, null)) {
            val capabilities = transport?.let { ShadowNetworkCapabilities.newInstance().also { c -> shadowOf(c).addTransportType(it) } }
            // The task is expected to read these capabilities for the active network through the
            // connectivity service.
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
            task.run()
        }
        assertEquals(listOf("wifi", "ethernet", "mobile", "other", "none"), statuses)
    }

    @Test
    fun engineCallsReachThePlatformAndJni() {
        val platform = s_2()
        val jni = FlutterJNI()
        PluginMainRunnable(platform, 11).run()
        PluginMainRunnable(EngineStarter(EngineHost(jni)), 12).run()
        // flag stays null until i is called, so false shows that kind 11 called it with false;
        // kind 12 must prefetch the font manager.
        assertEquals(false, platform.flag)
        assertTrue(jni.fontManagerPrefetched)
    }
}
