package processing

import surface.OutputTarget
import java.util.Collections

/** Renders to the output targets attached to it. */
class Renderer {
    val outputs: MutableSet<OutputTarget> = Collections.synchronizedSet(LinkedHashSet())

    fun attachOutput(target: OutputTarget) {
        outputs.add(target)
    }
}
