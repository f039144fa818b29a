/*
 * Alias for a Future of any result type.
 */
package concurrent

import java.util.concurrent.Future

typealias PendingResult = Future<*>
