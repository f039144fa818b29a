/*
 * A SurfaceProcessor subclass that declares no members of its own.
 */
package effects

import processing.SurfaceProcessor

class EffectProcessor : SurfaceProcessor()
