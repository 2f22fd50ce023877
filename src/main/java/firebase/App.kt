/*
 * Keeps a process-wide registry of named apps with their options and collection settings.
 * Constructing an App registers it and replaces any app of the same name; forName throws
 * IllegalStateException for an unknown name.
 */
package firebase

import settings.CollectionSettings
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Supplier

class Options(val apiKey: String, val appId: String, val projectId: String)

class App(val name: String, val options: Options) {
    private val settings = CollectionSettings(true)
    val collectionSettings = Supplier { settings }

    @Volatile
    private var deleted = false

    init {
        apps[name] = this
    }

    fun ensureActive() = check(!deleted) { "App $name was deleted" }

    /**
     * Only marks the app: forName still finds it, but ensureActive throws IllegalStateException
     * from then on.
     */
    fun delete() {
        deleted = true
    }

    companion object {
        private val apps = ConcurrentHashMap<String, App>()

        fun forName(name: String): App = apps[name] ?: error("No app named $name")
    }
}
