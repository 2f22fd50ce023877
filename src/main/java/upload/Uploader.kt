/*
 * Pairs the guard that holds pending events with the backends, looked up by name.
 */
package upload

import runtime.Backend
import sync.Guard

class Uploader(val guard: Guard, val backends: Map<String, Backend>)
