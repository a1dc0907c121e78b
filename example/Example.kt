/*
 * What a caller of this library writes: it answers a host message through the system services
 * channels, decodes an image it made and formats a message. Robolectric is the Android host here.
 * Run it with: mvn -B test -Pexample
 */
import android.graphics.Bitmap
import app.camera.Utils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q8.CodecFactory
import q8.StandardMessageCodec
import q8.SystemServicesManagerApi
import stubs.HostMessenger
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val codec = StandardMessageCodec(0)
        val messenger = HostMessenger()
        Utils.setUpSystemServicesManager(messenger, object : SystemServicesManagerApi {
            override val codecFactory = CodecFactory { codec }
            override fun pigeon_defaultConstructor(identifier: Any?) = null
            override fun requestCameraPermissions(manager: Any?, enableAudio: Any?) = null
            override fun getTempFilePath(manager: Any?, prefix: Any?, suffix: Any?) = "/tmp/$prefix-1$suffix"
        })
        val reply = messenger.send(
            "dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.getTempFilePath",
            codec.encodeMessage(listOf(0L, "photo", ".jpg"))
        )
        println("getTempFilePath replied: " + codec.decodeMessage(reply))

        val jpeg = ByteArrayOutputStream()
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
        val bitmap = Utils.decodeBitmapWithOrientation(jpeg.toByteArray(), jpeg.size(), 100)
        println("decoded 400x300 with limit 100: " + bitmap.width + "x" + bitmap.height)

        println("formatTemplate: " + Utils.formatTemplate("%s of %s frames", 3, 10, "extra"))
    }
}
