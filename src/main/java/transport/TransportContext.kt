/*
 * Names the backend that an event goes to; contexts with equal names are equal.
 */
package transport

data class TransportContext(val backendName: String)
