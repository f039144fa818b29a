package processing

import surface.OutputTarget

/** One output of a processor: the targets it feeds, by key. */
class ProcessorOutput {
    val targets = HashMap<Any?, OutputTarget>()
}
