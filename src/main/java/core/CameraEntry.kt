package core

import androidx.lifecycle.D_2

/** A camera's entry: its id and the live data of its state. */
class CameraEntry(private val cameraId: String, private val stateLiveData: D_2?) {
    fun cameraId(): String = cameraId

    fun stateLiveData(): D_2? = stateLiveData
}
