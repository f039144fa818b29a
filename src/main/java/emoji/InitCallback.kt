/*
 * Receives the outcome of a load: either the loaded bytes or the failure.
 */
package emoji

interface InitCallback {
    fun onLoaded(data: ByteArray)

    fun onFailed(throwable: Throwable?)
}
