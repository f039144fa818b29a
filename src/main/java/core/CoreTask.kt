package core

import scheduling.EventScheduler
import store.EventStore
import transport.TransportContext
import transport.TransportEvent

/**
 * Runnable that performs one small task, selected by [mode], on the three captured values [f1],
 * [f2] and [f3].
 */
class CoreTask(val f1: Any?, val f2: Any?, val f3: Any?, val mode: Int) : Runnable {
    override fun run() {
        // Any other mode does nothing; the preview test uses mode 0 as an inert listener.
        when (mode) {
            1 -> {
                // Persists the event f3 under the context f2 in the store that is f1's guard.
                val scheduler = f1 as EventScheduler
                (scheduler.guard as EventStore).persist(f2 as TransportContext, f3 as TransportEvent)
            }
        }
    }
}
