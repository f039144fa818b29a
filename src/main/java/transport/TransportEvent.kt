/*
 * Holds an event's payload text and its string metadata, which is empty by default.
 */
package transport

data class TransportEvent(val payload: String, val metadata: Map<String, String> = emptyMap())
