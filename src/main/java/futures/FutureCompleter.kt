package futures

import java.util.concurrent.CompletableFuture

/** Completes a future with a value or fails it. */
class FutureCompleter : CompletableFuture<Any?>() {
    fun fail(exception: Throwable): Boolean = completeExceptionally(exception)
}
