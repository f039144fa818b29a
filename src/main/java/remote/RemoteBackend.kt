package remote

import android.os.Build
import backend.TransportBackend
import transport.TransportEvent

/** A backend on a remote server; its events carry the device's model and SDK level. */
class RemoteBackend : TransportBackend {
    override fun decorate(event: TransportEvent): TransportEvent =
        event.copy(metadata = event.metadata + mapOf("model" to Build.MODEL, "sdk" to Build.VERSION.SDK_INT.toString()))
}
