package log

import android.util.Log

/** The camera code's log. */
object CameraLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
