// Stand-in for the Firebase Auth sign-in service: one per app; whoever signs in sets currentUser.
package com.google.firebase.auth

import com.google.android.gms.tasks.Tasks
import core.TokenResult
import firebase.App
import user.UserImpl
import java.util.concurrent.ConcurrentHashMap

class FirebaseAuth {
    /**
     * Settable here; Firebase Auth's currentUser is read-only and changes through sign-in.
     */
    var currentUser: UserImpl? = null
    private val tokens = HashMap<String, TokenResult>()
    private var issued = 0

    @Synchronized
    fun getAccessToken(user: UserImpl, forceRefresh: Boolean) = Tasks.forResult(
        tokens[user.uid]?.takeIf { !forceRefresh }
            ?: TokenResult("${user.uid}.${++issued}", System.currentTimeMillis() + 3_600_000).also { tokens[user.uid] = it }
    )

    companion object {
        private val instances = ConcurrentHashMap<App, FirebaseAuth>()

        fun getInstance(app: App) = instances.getOrPut(app, ::FirebaseAuth)
    }
}
