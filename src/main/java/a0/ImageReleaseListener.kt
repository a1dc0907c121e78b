package a0

import android.media.ImageWriter
import android.util.Log

/** Listens for images that the writer of one input has released. */
class ImageReleaseListener(val writer: ImageWriter, val inputId: Int) : ImageWriter.OnImageReleasedListener {
    override fun onImageReleased(writer: ImageWriter) {
        Log.d("CXCP", "Image released for Input-$inputId")
    }
}
