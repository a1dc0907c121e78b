package l1

import com.google.common.util.concurrent.AbstractFuture

/** A future that its builder completes; while pending, toString shows the builder's message. */
class ResolvableFuture<T>(private val builder: ResolvableFutureBuilder<T>) : AbstractFuture<T>() {
    public override fun set(value: T): Boolean = super.set(value)

    public override fun setException(throwable: Throwable): Boolean = super.setException(throwable)

    override fun pendingToString(): String = "message=[${builder.message}]"
}
