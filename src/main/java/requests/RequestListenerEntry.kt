package requests

import cameraimpl.RequestHandle

/** The listener entry kept for the request of [handle]. */
data class RequestListenerEntry(val handle: RequestHandle)
