/*
 * Short alias for CameraManager's camera availability callback class.
 */
package core

import android.hardware.camera2.CameraManager

typealias AvailabilityCallback = CameraManager.AvailabilityCallback
