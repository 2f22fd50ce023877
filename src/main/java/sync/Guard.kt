/*
 * Runs a task inside whatever critical section an implementation provides.
 */
package sync

interface Guard {
    fun runCritical(task: Runnable)
}
