package provider

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

/** The device's cameras; binds the one a scanner uses. */
class CameraProviderHandle(context: Context) {
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    var boundCameraId: String? = null

    /** Binds the first camera whose lens faces [lensFacing], or none when the device has no such camera. */
    fun bind(lensFacing: Int) {
        // Among several cameras with the same facing, the order of cameraIdList decides. Binding
        // is null when none matches, which replaces any earlier binding.
        boundCameraId = cameraManager.cameraIdList.firstOrNull {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == lensFacing
        }
    }
}
