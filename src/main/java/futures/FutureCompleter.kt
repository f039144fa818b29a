/*
 * A CompletableFuture whose fail passes the exception to completeExceptionally and returns that
 * call's result.
 */
package futures

import java.util.concurrent.CompletableFuture

class FutureCompleter : CompletableFuture<Any?>() {
    fun fail(exception: Throwable): Boolean = completeExceptionally(exception)
}
