/*
 * An empty class whose instances are distinct and compared by identity.
 */
package surface

class OutputTarget
