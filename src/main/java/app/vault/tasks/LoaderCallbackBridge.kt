package app.vault.tasks

import emoji.InitCallback
import java.util.concurrent.ThreadPoolExecutor

/** Forwards the load result to [callback], then shuts down the loader's [executor]. */
class LoaderCallbackBridge(private val callback: InitCallback, private val executor: ThreadPoolExecutor) : InitCallback {
    override fun onLoaded(data: ByteArray) {
        // The finally shuts the executor down even when the callback throws; the exception still
        // propagates.
        try {
            callback.onLoaded(data)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        // As in onLoaded, the executor is shut down whatever the callback does.
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
