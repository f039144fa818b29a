package core

import androidx.lifecycle.D_2

class CameraEntry(private val cameraId: String, private val stateLiveData: D_2?) {
    fun cameraId(): String = cameraId

    fun stateLiveData(): D_2? = stateLiveData
}
