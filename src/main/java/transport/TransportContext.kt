package transport

/** Where an event is sent: the name of its backend. */
data class TransportContext(val backendName: String)
