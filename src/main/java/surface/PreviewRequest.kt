package surface

import android.util.Size
import android.view.Surface
import futures.FutureCompleter

/** A request for a preview surface of [resolution]; [surfaceReady] completes once it is answered. */
class PreviewRequest(val resolution: Size) {
    val surfaceReady = FutureCompleter()
    var surface: Surface? = null
    var isRefused = false

    fun willNotProvide() {
        // Only marks the refusal; completing [surfaceReady] is left to others.
        isRefused = true
    }
}
