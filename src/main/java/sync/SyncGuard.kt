package sync

/** Runs tasks in a critical section. */
interface SyncGuard {
    fun runCritical(task: Runnable)
}
