/*
 * Keeps events per TransportContext in a HashMap guarded by one lock. runCritical runs a task
 * under that lock, and persist appends without locking, so it belongs inside runCritical.
 */
package store

import sync.SyncGuard
import transport.TransportContext
import transport.TransportEvent

/** Keeps the scheduled events by context, in memory. */
class EventStore : SyncGuard {
    private val lock = Any()
    private val events = HashMap<TransportContext, MutableList<TransportEvent>>()

    override fun runCritical(task: Runnable) {
        synchronized(lock) { task.run() }
    }

    /** Called inside [runCritical]. */
    fun persist(context: TransportContext, event: TransportEvent) {
        events.getOrPut(context) { ArrayList() }.add(event)
    }

    /**
     * Returns a copy taken under the lock, so later writes don't show in it; a context that was
     * never stored gives an empty list.
     */
    fun events(context: TransportContext): List<TransportEvent> = synchronized(lock) { events[context].orEmpty().toList() }
}
