package g2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import l1.ResolvableFutureBuilder

/**
 * Mode 2 gets (scope, emitter) and cancels the emitter when the scope completes, with the scope's
 * failure as the cause. Mode 3 gets (builder, deferred) and settles the builder's future as the
 * deferred settled.
 */
class DeferredCompletionListener(private val mode: Int, private val first: Any?, private val second: Any?) : (Throwable?) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(cause: Throwable?) {
        if (mode == 2) {
            (second as Job).cancel(cause?.let { CancellationException("Scope completed with failure", it) })
            return
        }
        val builder = first as ResolvableFutureBuilder<Any?>
        when (cause) {
            null -> builder.set((second as Deferred<Any?>).getCompleted())
            is CancellationException -> builder.setCancelled()
            else -> builder.setException(cause)
        }
    }
}
