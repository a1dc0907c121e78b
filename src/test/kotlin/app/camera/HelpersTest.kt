/*
 * Checks the small helpers of Utils against fixed inputs: the bundle of request keys, null-first
 * comparison, template formatting, C-style byte escapes, boxing of primitive classes, process-wide
 * shared keys, saved-state lookup, main-thread checks and posting, non-null checks and enum entry
 * lists. Robolectric's main looper serves as the application's main thread.
 */
package app.camera

import android.os.Bundle
import android.os.Looper
import androidx.datastore.preferences.protobuf.ByteString
import com.google.common.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private enum class Mode { AUTO, MANUAL }

    @Suppress("UNCHECKED_CAST")
    private fun type(cls: Class<*>) = TypeToken.of(cls) as TypeToken<Any>

    @Test
    fun createGoogleIdRequestBundleFillsTheFixedKeys() {
        val bundle = Utils.createGoogleIdRequestBundle("client", null, true, false)
        val key = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_"
        assertEquals("client", bundle.getString(key + "SERVER_CLIENT_ID"))
        assertTrue(bundle.containsKey(key + "NONCE"))
        assertTrue(bundle.getBoolean(key + "FILTER_BY_AUTHORIZED_ACCOUNTS"))
        // Reading with a default of true makes these checks fail when the key is missing, so they
        // prove the keys are present and hold false.
        assertFalse(bundle.getBoolean(key + "AUTO_SELECT_ENABLED", true))
        assertFalse(bundle.getBoolean(key + "REQUEST_VERIFIED_PHONE_NUMBER", true))
        assertTrue(bundle.containsKey(key + "HOSTED_DOMAIN_FILTER"))
        // There are eight keys in all, so two keys the test does not name are filled too.
        assertEquals(8, bundle.size())
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun compareNullableSortsNullFirst() {
        val a = "a" as Comparable<Any?>
        assertEquals(0, Utils.compareNullable(null, null))
        assertEquals(-1, Utils.compareNullable(null, a))
        assertEquals(1, Utils.compareNullable(a, null))
        assertTrue(Utils.compareNullable(a, "b" as Comparable<Any?>) < 0)
    }

    @Test
    fun formatTemplateAndSafeToStringNeverFail() {
        // A placeholder with no argument left stays as %s.
        assertEquals("a 1 b %s", Utils.formatTemplate("a %s b %s", 1))
        // Arguments left over after the last %s are appended in brackets.
        assertEquals("x 1 [2, 3]", Utils.formatTemplate("x %s", 1, 2, 3))
        assertEquals("null [x]", Utils.formatTemplate(null, "x"))
        val broken = object : Any() {
            override fun toString(): String = throw IllegalStateException()
        }
        // A toString that throws is replaced by the class name, an @ with a hex hash, and the
        // class of the thrown exception.
        assertTrue(Utils.formatTemplate("%s", broken).matches(Regex("<.*@\\p{XDigit}+ threw java.lang.IllegalStateException>")))
    }

    @Test
    fun escapeBytesUsesCEscapes() {
        val bytes = ByteString.copyFrom(byteArrayOf('"'.code.toByte(), '\\'.code.toByte(), '\n'.code.toByte(), 'A'.code.toByte(), -56, 1))
        // Quote, backslash and newline get backslash escapes, and A stays as it is. -56, which is
        // byte 200, becomes the three-digit octal \310, and 1 becomes \001.
        assertEquals("\\\"\\\\\\nA\\310\\001", Utils.escapeBytes(bytes))
    }

    @Test
    fun getBoxedClassBoxesPrimitivesOnly() {
        assertSame(Integer::class.java, Utils.getBoxedClass(type(Int::class.javaPrimitiveType!!)))
        assertSame(Void::class.java, Utils.getBoxedClass(type(Void.TYPE)))
        assertSame(String::class.java, Utils.getBoxedClass(type(String::class.java)))
    }

    @Test
    fun getOrCreateSharedKeyBindsANameToOneType() {
        val holder = Utils.getOrCreateSharedKey("shared", type(String::class.java))
        assertSame(holder, Utils.getOrCreateSharedKey("shared", type(String::class.java)))
        // The name is already bound to String, so asking for it with Integer throws.
        assertThrows(IllegalStateException::class.java) { Utils.getOrCreateSharedKey("shared", type(Integer::class.java)) }
    }

    @Test
    fun requireBundleReportsTheMissingKey() {
        val saved = Bundle()
        val state = Bundle()
        state.putBundle("saved", saved)
        assertSame(saved, Utils.requireBundle("saved", state))
        val error = assertThrows(IllegalArgumentException::class.java) { Utils.requireBundle("other", state) }
        assertTrue(error.message!!.startsWith("No valid saved state was found for the key 'other'."))
    }

    @Test
    fun mainThreadHelpersTellTheThreadsApart() {
        Utils.checkMainThread()
        var ran = 0
        // On the main thread the block runs at once, so ran is 1 right after the call.
        Utils.runOnMainThread { ran++ }
        assertEquals(1, ran)
        var offMain: Throwable? = null
        val worker = Thread {
            offMain = runCatching { Utils.checkMainThread() }.exceptionOrNull()
            Utils.runOnMainThread { ran++ }
        }
        worker.start()
        worker.join()
        assertEquals("Not in application's main thread", offMain?.message)
        // From the worker the block is only posted, so it has not run yet. Idling the main looper
        // below runs it.
        assertEquals(1, ran)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS)
        assertEquals(2, ran)
    }

    @Test
    fun checkNonNullProvidesAndCreateEnumEntries() {
        Utils.checkNonNullProvides(Mode.AUTO)
        // A null value throws NullPointerException, as for a @Provides method that returned null.
        assertThrows(NullPointerException::class.java) { Utils.checkNonNullProvides(null) }
        assertEquals(listOf(Mode.AUTO, Mode.MANUAL), Utils.createEnumEntries(Mode.values()))
    }
}
