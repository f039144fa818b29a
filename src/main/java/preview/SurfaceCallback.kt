package preview

import android.util.Size
import android.view.SurfaceHolder
import core.CoreTask
import surface.PreviewRequest

/** Hands the surface of [owner]'s view to the pending preview request once it has the requested size. */
class SurfaceCallback(val owner: SurfaceViewPreview) : SurfaceHolder.Callback {
    var request: PreviewRequest? = null
    var notInUseListener: CoreTask? = null
    var targetSize: Size? = null
    var surfaceSize: Size? = null
    var wasSurfaceProvided = false
    var isCompleted = false

    /** Tells a pending request that it gets no surface, and forgets the request. */
    fun cancelPrevious() {
        val previous = request
        if (previous != null && !isCompleted) {
            previous.willNotProvide()
        }
        // The request is forgotten even when it was already completed.
        request = null
    }

    fun tryComplete(): Boolean {
        val pending = request
        // A null surfaceSize, before any surfaceChanged, never matches a set target. For example,
        // a 640x480 target completes only once surfaceChanged reports 640x480.
        if (pending == null || isCompleted || surfaceSize != targetSize) {
            return false
        }
        // The surface is set before the future completes, so waiters see it.
        pending.surface = owner.surfaceView.holder.surface
        pending.surfaceReady.complete(null)
        // Nothing in this class resets the flag, so every later tryComplete returns false.
        isCompleted = true
        wasSurfaceProvided = true
        return true
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        surfaceSize = Size(width, height)
        tryComplete()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // A later request then waits for the next surfaceChanged.
        surfaceSize = null
    }
}
