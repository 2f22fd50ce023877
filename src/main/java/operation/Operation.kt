/*
 * A Runnable operation and an executor that runs it, skipping null.
 */
package operation

fun interface Operation : Runnable

class OperationExecutor {
    fun execute(operation: Operation?) {
        operation?.run()
    }
}
