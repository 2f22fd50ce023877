/*
 * Wrappers around a Runnable; execute runs a task's action and does nothing for a null task.
 */
package activity

class PendingAction(var runnable: Runnable?)

class ActivityTask(val action: Runnable) {
    companion object {
        fun execute(task: ActivityTask?) {
            task?.action?.run()
        }
    }
}
