/*
 * Finds the signed-in Firebase user of the app a message names; a null message throws.
 */
package auth

import com.google.firebase.auth.FirebaseAuth
import firebase.App
import plugin.AppMessage

object UserLookup {
    fun currentUser(message: AppMessage?) = FirebaseAuth.getInstance(App.forName(message!!.appName)).currentUser
}
