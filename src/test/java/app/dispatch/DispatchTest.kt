/*
 * Checks two small runnables under Robolectric. DispatchRunnable takes a request code, a kind
 * number, a target and a payload, where the target is a ResultRegistry or a ResultRelay around
 * one; the first test drives kinds 0, 1 and 2 against one registry and checks where each result
 * lands. The second test tells which thread BackgroundInitRunnable worked on by recording the
 * thread that asks the context for its application context.
 */
package app.dispatch

import android.content.Context
import android.content.ContextWrapper
import android.content.IntentSender
import androidx.activity.result.ActivityResult
import app.callbacks.CallbackEntry
import app.registry.ResultRegistry
import app.results.ImmediateResult
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    @Test
    fun dispatchRunnableDeliversResultsToRegisteredCallbacksOrKeepsThem() {
        val results = mutableListOf<Any?>()
        val registry = ResultRegistry().apply {
            requestCodeToKey[1] = "pick"
            requestCodeToKey[2] = "later"
            keyToCallback["pick"] = CallbackEntry { results += it }
            launchedKeys += "pick"
            pendingResults["later"] = "raw"
        }
        // Kind 0 through a relay hands the raw payload to the callback of the key mapped to code
        // 1.
        DispatchRunnable(1, 0, ResultRelay(registry), "picked").run()
        assertEquals(listOf<Any?>("picked"), results)
        DispatchRunnable(2, 1, registry, ImmediateResult(5)).run()
        // Code 3 maps to no key, so the parsed map holds only later's 5, and later's raw pending
        // entry is gone.
        DispatchRunnable(3, 1, registry, ImmediateResult(6)).run()
        assertEquals(mapOf("later" to 5), registry.parsedPendingResults)
        assertFalse("later" in registry.pendingResults)

        // Marks pick launched again so that the failure below reaches its callback.
        registry.launchedKeys += "pick"
        val failure = IntentSender.SendIntentException("gone")
        DispatchRunnable(1, 2, registry, failure).run()
        val intent = (results.last() as ActivityResult).data!!
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", intent.action)
        assertSame(failure, intent.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"))
    }

    @Test
    fun backgroundInitWritesTheProfileInPlaceOrOnABackgroundThread() {
        val threads = LinkedBlockingQueue<Thread>()
        val context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getApplicationContext(): Context {
                threads += Thread.currentThread()
                return baseContext.applicationContext
            }
        }
        // With 1 the work runs in place on the test thread; with 0, poll waits up to five seconds
        // for a report from some other thread.
        BackgroundInitRunnable(context, 1).run()
        assertEquals(setOf(Thread.currentThread()), threads.toSet())
        threads.clear()
        BackgroundInitRunnable(context, 0).run()
        assertNotSame(Thread.currentThread(), threads.poll(5, TimeUnit.SECONDS))
    }
}
