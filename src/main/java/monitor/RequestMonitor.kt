/*
 * Keeps request listener entries in a mutable list that keeps order and allows duplicates.
 */
package monitor

import requests.RequestListenerEntry

class RequestMonitor {
    val listeners = ArrayList<RequestListenerEntry>()
}
