/*
 * Alias for a CompletableFuture with a nullable result of any type.
 */
package tasks

import java.util.concurrent.CompletableFuture

typealias TaskCompletion = CompletableFuture<Any?>
