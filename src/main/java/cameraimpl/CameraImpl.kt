/*
 * Holds one registry of camera availability callbacks and their executors.
 */
package cameraimpl

import preview.CallbackRegistry

class CameraImpl {
    val callbackRegistry = CallbackRegistry()
}
