package surface

/** A target that a renderer draws to. */
class OutputTarget
