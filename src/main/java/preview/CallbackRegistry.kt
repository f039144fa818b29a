/*
 * Keeps availability callbacks in a set and, in a separate map, the executor used for each one.
 */
package preview

import android.util.ArrayMap
import core.AvailabilityCallback
import java.util.concurrent.Executor

class CallbackRegistry {
    val callbacks = HashSet<AvailabilityCallback>()
    val executors = ArrayMap<AvailabilityCallback, Executor>()
}
