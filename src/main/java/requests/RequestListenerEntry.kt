/*
 * Being a data class, two entries on the same handle instance are equal.
 */
package requests

import cameraimpl.RequestHandle

data class RequestListenerEntry(val handle: RequestHandle)
