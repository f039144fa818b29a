/*
 * Sends debug messages to Android's Log.d under the given tag.
 */
package log

import android.util.Log

object CameraLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
