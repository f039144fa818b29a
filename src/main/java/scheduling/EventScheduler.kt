package scheduling

import backend.TransportBackend
import sync.SyncGuard
import java.util.logging.Logger

/** Schedules events on the backends of [backendRegistry], persisting them under [guard]. */
class EventScheduler(val backendRegistry: Map<String, TransportBackend>, val guard: SyncGuard) {
    companion object {
        val LOGGER: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
