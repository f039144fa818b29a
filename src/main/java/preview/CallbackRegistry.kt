package preview

import android.util.ArrayMap
import core.AvailabilityCallback
import java.util.concurrent.Executor

/** The availability callbacks of a camera and the executor of each. */
class CallbackRegistry {
    val callbacks = HashSet<AvailabilityCallback>()
    val executors = ArrayMap<AvailabilityCallback, Executor>()
}
