package cameraimpl

import preview.CallbackRegistry

/** A camera and the availability callbacks registered on it. */
class CameraImpl {
    val callbackRegistry = CallbackRegistry()
}
