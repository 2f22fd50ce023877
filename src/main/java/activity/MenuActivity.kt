/*
 * An open, empty Activity that other activities can extend.
 */
package activity

import android.app.Activity

open class MenuActivity : Activity()
