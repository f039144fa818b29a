package processing

/** Processes camera frames, drawing them to the outputs of its [renderer]. */
open class SurfaceProcessor {
    /**
     * Volatile so tasks on other threads see a release.
     */
    @Volatile
    var isReleased = false
    val renderer = Renderer()
}
