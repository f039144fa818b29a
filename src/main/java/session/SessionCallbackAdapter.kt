/*
 * Holds the wrapped capture session state callback and nothing else.
 */
package session

import android.hardware.camera2.CameraCaptureSession

class SessionCallbackAdapter(val wrapped: CameraCaptureSession.StateCallback)
