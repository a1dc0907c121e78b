package ba

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

/** Waits until the captured scope's job completes, then returns Unit. */
class SuspendBlock(private val scope: CoroutineScope, continuation: Any?, arity: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(p1: CoroutineScope): Any? {
        scope.coroutineContext.job.join()
        return Unit
    }
}
