package u

import android.graphics.ImageFormat

class ImageFormatInfo(val format: Int) {
    companion object {
        /** The name of a camera stream's ImageFormat constant, or the number itself. */
        fun formatName(format: Int): String = when (format) {
            ImageFormat.PRIVATE -> "PRIVATE"
            ImageFormat.YUV_420_888 -> "YUV_420_888"
            ImageFormat.JPEG -> "JPEG"
            ImageFormat.RAW_SENSOR -> "RAW_SENSOR"
            else -> format.toString()
        }
    }
}
