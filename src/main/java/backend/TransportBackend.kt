package backend

import transport.TransportEvent

/** A backend that events are sent to. */
interface TransportBackend {
    fun decorate(event: TransportEvent): TransportEvent
}
