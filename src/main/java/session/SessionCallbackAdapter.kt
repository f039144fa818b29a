package session

import android.hardware.camera2.CameraCaptureSession

/** Adapts a capture session's callbacks to [wrapped]. */
class SessionCallbackAdapter(val wrapped: CameraCaptureSession.StateCallback)
