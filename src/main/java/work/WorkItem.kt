/*
 * A work item wrapping the Runnable it performs.
 */
package work

class WorkItem(val action: Runnable)
