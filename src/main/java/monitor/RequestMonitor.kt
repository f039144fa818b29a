package monitor

import requests.RequestListenerEntry

/** Keeps a listener entry for each capture request in flight. */
class RequestMonitor {
    val listeners = ArrayList<RequestListenerEntry>()
}
