// Stand-in for the platform views controller: keeps the flag that i is given.
package io.flutter.plugin.platform

class s_2 {
    var flag: Boolean? = null

    fun i(value: Boolean) {
        flag = value
    }
}
