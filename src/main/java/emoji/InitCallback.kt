package emoji

/** Told the result of an emoji font load. */
interface InitCallback {
    fun onLoaded(data: ByteArray)

    fun onFailed(throwable: Throwable?)
}
