/*
 * Drives the channel setup of Utils through an in-memory HostMessenger. Each send encodes the
 * arguments as a list, reaches the handler registered under the full channel name, and decodes the
 * reply. On success a reply is a one-element list holding the result. On failure it is a
 * three-element list with the error's class name, message and stack trace. A cleared channel gives
 * null.
 */
package app.camera

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q8.CodecFactory
import q8.FocusMeteringActionApi
import q8.StandardMessageCodec
import q8.SystemServicesManagerApi
import stubs.HostMessenger

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    private val codec = StandardMessageCodec(0)
    private val messenger = HostMessenger()

    /**
     * Returns null when no handler is registered for the name, because HostMessenger.send then
     * gives back no reply bytes.
     */
    private fun send(name: String, vararg args: Any?): Any? =
        messenger.send("dev.flutter.pigeon.camera_android_camerax.$name", codec.encodeMessage(args.toList()))
            ?.let { codec.decodeMessage(it) }

    @Test
    fun focusMeteringChannelsDispatchByIndexUntilCleared() {
        Utils.setUpFocusMeteringActionBuilder(messenger, object : FocusMeteringActionApi {
            override val codecFactory = CodecFactory { codec }
            override fun pigeon_defaultConstructor(identifier: Any?, point: Any?) = null
            override fun withMode(identifier: Any?, point: Any?, mode: Any?) = listOf(identifier, point, mode)
            override fun addPoint(builder: Any?, point: Any?) = null
            override fun addPointWithMode(builder: Any?, point: Any?, mode: Any?) = null
            override fun disableAutoCancel(builder: Any?) = null
            override fun build(builder: Any?) = "built $builder"
        })
        // The names follow the adapter's index order, so names[1] reaches withMode and names[5]
        // reaches build.
        val names = listOf("pigeon_defaultConstructor", "withMode", "addPoint", "addPointWithMode", "disableAutoCancel", "build")
            .map { "FocusMeteringActionBuilder.$it" }
        // withMode echoes its arguments and replyWith wraps the result, which gives a list inside
        // a list.
        assertEquals(listOf(listOf(1L, 2L, "AF")), send(names[1], 1L, 2L, "AF"))
        assertEquals(listOf("built 7"), send(names[5], 7L))
        // Every channel accepts three arguments because each operation reads only the leading ones
        // it needs. Even a null result comes back as listOf(null), not as null.
        names.forEach { assertNotNull(send(it, 1L, 2L, 3)) }
        Utils.setUpFocusMeteringActionBuilder(messenger, null)
        names.forEach { assertNull(send(it, 1L, 2L, 3)) }
    }

    @Test
    fun systemServicesChannelsDispatchAndReplyWithErrors() {
        Utils.setUpSystemServicesManager(messenger, object : SystemServicesManagerApi {
            override val codecFactory = CodecFactory { codec }
            override fun pigeon_defaultConstructor(identifier: Any?) = null
            override fun requestCameraPermissions(manager: Any?, enableAudio: Any?) = enableAudio
            override fun getTempFilePath(manager: Any?, prefix: Any?, suffix: Any?) = throw IllegalStateException("no cache dir")
        })
        assertEquals(listOf(null), send("SystemServicesManager.pigeon_defaultConstructor", 0L))
        assertEquals(listOf(true), send("SystemServicesManager.requestCameraPermissions", 0L, true))
        val error = send("SystemServicesManager.getTempFilePath", 0L, "a", ".jpg") as List<*>
        assertEquals(listOf("IllegalStateException", "no cache dir"), error.take(2))
        // The trace names getTempFilePath because the failure is thrown inside that override.
        assertEquals(true, (error[2] as String).contains("getTempFilePath"))
        Utils.setUpSystemServicesManager(messenger, null)
        assertNull(send("SystemServicesManager.requestCameraPermissions", 0L, true))
    }

    @Test
    fun codecRoundTripsEveryKindOfValue() {
        // Covers each tag. 7 stays an Int, 1L shl 40 needs the Long tag, the accented string
        // checks UTF-8 byte lengths, and the nested lists check recursion.
        val value = listOf(null, true, false, 7, 1L shl 40, 2.5, "héllo", listOf("nested", listOf<Any?>()))
        assertEquals(value, codec.decodeMessage(codec.encodeMessage(value)))
    }
}
