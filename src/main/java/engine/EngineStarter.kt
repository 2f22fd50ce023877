/*
 * Links an engine starter to its host and to the Flutter JNI bridge.
 */
package engine

import io.flutter.embedding.engine.FlutterJNI

class EngineStarter(val host: EngineHost)

class EngineHost(val jni: FlutterJNI)
