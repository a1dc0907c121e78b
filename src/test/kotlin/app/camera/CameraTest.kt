/*
 * Runs the camera helpers of Utils on the Robolectric host and checks their results. It covers
 * when a flash capture needs the repeating request stopped, how an image writer and its release
 * listener are built, how JPEG bytes are decoded with orientation and a size limit, and how system
 * bars are hidden and shown. Some steps lower Build.VERSION.SDK_INT to 28 through setSdk to take
 * the older code paths, then set it back to 35.
 */
package app.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.camera2.CaptureRequest
import android.media.ExifInterface
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowInsets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import u.CaptureConfigData
import u.CaptureMetadataInfo
import u.ImageFormatInfo
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * Overwrites the static SDK_INT field by reflection. The value stays until it is set again, so
     * each test that lowers it restores it itself.
     */
    private fun setSdk(sdk: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    @Test
    fun flashStopRepeatingNeedsTheQuirkAndBothConditions() {
        // capture meets only the metadata-type condition, flash only the AE-mode condition, and
        // both meets the two at once. The expectations show that the two conditions may come from
        // different entries in the list, but each must be met somewhere.
        val capture = CaptureConfigData(CaptureMetadataInfo(2), mapOf())
        val flash = CaptureConfigData(CaptureMetadataInfo(1), mapOf(CaptureRequest.CONTROL_AE_MODE to 3))
        val both = CaptureConfigData(CaptureMetadataInfo(2), mapOf(CaptureRequest.CONTROL_AE_MODE to 2))
        ShadowBuild.setManufacturer("SAMSUNG")
        assertTrue(Utils.isFlashStopRepeatingNeeded(arrayListOf(capture, flash)))
        assertTrue(Utils.isFlashStopRepeatingNeeded(arrayListOf(both)))
        assertFalse(Utils.isFlashStopRepeatingNeeded(arrayListOf(capture, capture)))
        assertFalse(Utils.isFlashStopRepeatingNeeded(arrayListOf(flash)))
        // Any other manufacturer turns the quirk off, so the pair that passed above now gives
        // false.
        ShadowBuild.setManufacturer("Google")
        assertFalse(Utils.isFlashStopRepeatingNeeded(arrayListOf(capture, flash)))
    }

    @Test
    fun createImageWriterBindsTheListenerToTheWriterAndInput() {
        val surface = ImageReader.newInstance(8, 8, ImageFormat.YUV_420_888, 2).surface
        val handler = Handler(Looper.getMainLooper())
        val listener = Utils.createImageWriter(surface, 3, ImageFormatInfo(ImageFormat.YUV_420_888), handler)
        assertEquals(3, listener.inputId)
        assertEquals(1, listener.writer.maxImages)
        // At SDK 28 a writer is still made, and the test expects a log line saying its format is
        // ignored for that input.
        setSdk(28)
        assertEquals(4, Utils.createImageWriter(surface, 4, ImageFormatInfo(ImageFormat.YUV_420_888), handler).inputId)
        setSdk(35)
        assertTrue(ShadowLog.getLogsForTag("CXCP").any { it.msg.startsWith("Ignoring format (YUV_420_888) for Input-4") })
    }

    @Test
    fun decodeBitmapWithOrientationRotatesScalesAndRejects() {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        val plain = out.toByteArray()
        val file = File.createTempFile("rotated", ".jpg").apply { deleteOnExit(); writeBytes(plain) }
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6") }.saveAttributes()
        // -1 passes no size limit. The orientation tag turns the 40x20 image a quarter turn, so
        // width and height swap to 20x40.
        val rotated = Utils.decodeBitmapWithOrientation(file.readBytes(), file.length().toInt(), -1)
        assertEquals(listOf(20, 40), listOf(rotated.width, rotated.height))
        // A limit of 10 scales the longer side from 40 to 10 and keeps the 2:1 ratio, giving 10x5.
        val small = Utils.decodeBitmapWithOrientation(plain, plain.size, 10)
        assertEquals(listOf(10, 5), listOf(small.width, small.height))
        // Makes Robolectric refuse bytes that are not an image, so decoding the three bytes below
        // fails and Utils reports the failure.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val error = assertThrows(IllegalStateException::class.java) { Utils.decodeBitmapWithOrientation(byteArrayOf(1, 2, 3), 3, -1) }
        assertEquals("Could not decode image data", error.message)
    }

    @Test
    fun setSystemBarsVisibleHidesAndShowsTheBars() {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        Utils.setSystemBarsVisible(window, false)
        assertEquals(0, window.insetsController!!.requestedVisibleTypes and WindowInsets.Type.systemBars())
        Utils.setSystemBarsVisible(window, true)
        assertEquals(WindowInsets.Type.systemBars(), window.insetsController!!.requestedVisibleTypes and WindowInsets.Type.systemBars())
        setSdk(28)
        // Starts with an unrelated flag set. Hiding must add the bar flags to it, and showing must
        // remove only those flags, leaving 1.
        window.decorView.systemUiVisibility = 1
        Utils.setSystemBarsVisible(window, false)
        assertEquals(1793, window.decorView.systemUiVisibility)
        Utils.setSystemBarsVisible(window, true)
        assertEquals(1, window.decorView.systemUiVisibility)
        setSdk(35)
    }
}
