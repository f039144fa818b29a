/*
 * Reads the whole file at the content Uri on the executor and hands the bytes to the callback, or
 * any Throwable from the read to onFailed.
 */
package app.vault.tasks

import android.content.Context
import android.net.Uri
import emoji.InitCallback
import java.util.concurrent.Executor

/** Reads the emoji font file at [fontUri] from the font provider on [executor]. */
class FontMetadataLoader(private val context: Context, private val fontUri: Uri) : MetadataLoader {
    val lock = Any()
    var executor: Executor? = null

    override fun load(callback: InitCallback) {
        // The executor must be set before load is called, since the lock only covers reading it; a
        // null executor throws here, outside the try, so the caller of load gets that exception
        // and the callback does not.
        synchronized(lock) { executor!! }.execute {
            try {
                val data = context.contentResolver.openInputStream(fontUri)!!.use { it.readBytes() }
                callback.onLoaded(data)
            } catch (t: Throwable) {
                callback.onFailed(t)
            }
        }
    }
}
