/*
 * Work items waiting in order, and an optional current item.
 */
package runner

import work.WorkItem

class WorkQueue {
    val pending = mutableListOf<WorkItem>()
    var current: WorkItem? = null
}
