// Stand-in for the Flutter engine's native bridge: records the font manager prefetch.
package io.flutter.embedding.engine

class FlutterJNI {
    var fontManagerPrefetched = false

    /**
     * Only sets a flag; no native call is made.
     */
    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }
}
