/*
 * Checks the coroutine bridges of Utils. A future made from a deferred settles with its value,
 * failure or cancellation. awaitWithTimeout reports whether a scope's job finishes in time.
 * collectAsync cancels an emitter once a scope completes, carrying any failure as the cause.
 */
package app.camera

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class FuturesTest {
    @Test
    fun asListenableFutureSettlesAsTheDeferredDoes() {
        val pending = CompletableDeferred<Any?>()
        val future = Utils.asListenableFuture(pending)
        assertFalse(future.isDone)
        pending.complete(5)
        assertEquals(5, future.get())
        val failure = IOException("lost")
        val failed = Utils.asListenableFuture(CompletableDeferred<Any?>().apply { completeExceptionally(failure) })
        // The future's ExecutionException wraps the very exception that the deferred failed with.
        assertSame(failure, assertThrows(ExecutionException::class.java) { failed.get() }.cause)
        assertTrue(Utils.asListenableFuture(CompletableDeferred<Any?>().apply { cancel() }).isCancelled)
    }

    @Test
    fun awaitWithTimeoutTellsWhetherTheScopeEndedInTime() = runBlocking {
        assertTrue(Utils.awaitWithTimeout(CoroutineScope(Job().apply { complete() }), 1000))
        // A bare Job never completes by itself, so the 50 ms wait runs out and the result is
        // false.
        assertFalse(Utils.awaitWithTimeout(CoroutineScope(Job()), 50))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun collectAsyncCancelsTheEmitterWhenTheScopeEnds() {
        val failure = IOException("scope failed")
        for (fails in listOf(false, true)) {
            // A lazy async on the unconfined dispatcher runs its body inside start(), so the scope
            // has already completed when the next assertion runs.
            val scope = CoroutineScope(Dispatchers.Unconfined).async(start = CoroutineStart.LAZY) { if (fails) throw failure }
            val emitter = CompletableDeferred<Any?>()
            Utils.collectAsync(scope as CoroutineScope, emitter)
            assertFalse(emitter.isCancelled)
            scope.start()
            assertTrue(emitter.isCancelled)
            // The emitter's completion exception is a cancellation. Its cause is null after normal
            // completion and is the scope's own failure otherwise.
            val cause = emitter.getCompletionExceptionOrNull()!!.cause
            if (fails) assertSame(failure, cause) else assertNull(cause)
        }
    }
}
