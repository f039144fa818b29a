package surface

import processing.ProcessorOutput
import processing.SurfaceProcessor

/** Connects the outputs of [processor] to their configured targets. */
class SurfaceNode(val processor: SurfaceProcessor) {
    fun handleOutput(output: ProcessorOutput, entry: Map.Entry<*, *>) {
        // A value that is not an OutputTarget throws ClassCastException here.
        val target = entry.value as OutputTarget
        processor.renderer.attachOutput(target)
        output.targets[entry.key] = target
    }
}
