package l1

/** Completes its future with a value, an exception or a cancellation. */
class ResolvableFutureBuilder<T> {
    var safeTrigger: FutureSafeTrigger? = null
    var future: ResolvableFuture<T>? = null
    var message: Any? = null

    fun set(value: T): Boolean = future!!.set(value)

    fun setException(t: Throwable): Boolean = future!!.setException(t)

    fun setCancelled(): Boolean = future!!.cancel(true)
}
