/*
 * Maps keys of any type to output targets; SurfaceNode fills the map.
 */
package processing

import surface.OutputTarget

class ProcessorOutput {
    val targets = HashMap<Any?, OutputTarget>()
}
