package effects

import processing.SurfaceProcessor

/** A surface processor that applies an effect. */
class EffectProcessor : SurfaceProcessor()
