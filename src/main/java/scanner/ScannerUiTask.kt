package scanner

import app.tauri.barcodescanner.BarcodeScannerPlugin
import preview.SurfaceViewPreview
import provider.CameraProviderHandle

/** Shows the scanner's camera preview in the plugin's activity and binds the camera of [lensFacing]. */
class ScannerUiTask(
    private val lensFacing: Int,
    private val plugin: BarcodeScannerPlugin,
    private val provider: CameraProviderHandle
) : Runnable {
    override fun run() {
        // This touches the activity's views, so it should run on the main thread; the preview
        // replaces the whole content.
        val preview = SurfaceViewPreview(plugin.activity)
        plugin.activity.setContentView(preview.surfaceView)
        provider.bind(lensFacing)
    }
}
