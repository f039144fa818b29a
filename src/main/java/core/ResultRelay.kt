package core

/** Relays the outcome of a request to [callback]. */
class ResultRelay(val callback: Callback) {
    interface Callback {
        fun onResult(results: List<*>)

        fun onError(throwable: Throwable)
    }
}
