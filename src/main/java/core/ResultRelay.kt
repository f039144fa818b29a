/*
 * Holds one Callback, which takes either a list of results or an error.
 */
package core

class ResultRelay(val callback: Callback) {
    interface Callback {
        fun onResult(results: List<*>)

        fun onError(throwable: Throwable)
    }
}
