/*
 * A user's id together with the name of the user's app.
 */
package user

class UserImpl(val uid: String, val appName: String)
