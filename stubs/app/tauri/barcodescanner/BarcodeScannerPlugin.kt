// Stand-in for the barcode scanner plugin that the app's host loads; no registry here serves it.
package app.tauri.barcodescanner

import android.app.Activity
import provider.CameraProviderHandle

class BarcodeScannerPlugin(val activity: Activity) {
    var cameraProvider: CameraProviderHandle? = null
}
