/*
 * Pairs a camera id with an optional state LiveData, read back through accessor methods.
 */
package core

import androidx.lifecycle.LiveData

class CameraEntry(private val cameraId: String, private val stateLiveData: LiveData<*>?) {
    fun cameraId(): String = cameraId

    fun stateLiveData(): LiveData<*>? = stateLiveData
}
