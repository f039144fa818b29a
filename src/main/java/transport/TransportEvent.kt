package transport

/** An event to send: its payload and metadata. */
data class TransportEvent(val payload: String, val metadata: Map<String, String> = emptyMap())
