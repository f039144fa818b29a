/*
 * Keeps attached outputs in insertion order; attaching the same target twice keeps only one.
 */
package processing

import surface.OutputTarget

class Renderer {
    val outputs = LinkedHashSet<OutputTarget>()

    fun attachOutput(target: OutputTarget) {
        outputs.add(target)
    }
}
