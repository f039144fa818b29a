/*
 * Lets a backend return an adjusted copy of each event; RemoteBackend adds metadata this way.
 */
package backend

import transport.TransportEvent

interface TransportBackend {
    fun decorate(event: TransportEvent): TransportEvent
}
