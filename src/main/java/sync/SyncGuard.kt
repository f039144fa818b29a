/*
 * Runs a task under the exclusion its implementer provides; EventStore provides it with a lock.
 */
package sync

interface SyncGuard {
    fun runCritical(task: Runnable)
}
