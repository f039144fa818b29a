/*
 * Creates a SurfaceView and registers its SurfaceCallback on the view's holder at construction, so
 * surface events reach the callback.
 */
package preview

import android.content.Context
import android.view.SurfaceView

class SurfaceViewPreview(context: Context) {
    val surfaceView = SurfaceView(context)
    val surfaceCallback = SurfaceCallback(this)

    init {
        surfaceView.holder.addCallback(surfaceCallback)
    }
}
