package r1

import android.media.ImageWriter
import android.view.Surface

object ImageWriterCompat {
    /** API 29 and up: a writer of one image in the given format. */
    fun newInstance(format: Int, surface: Surface?): ImageWriter = ImageWriter.newInstance(surface!!, 1, format)
}
