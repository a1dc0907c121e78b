package r2

import android.media.ExifInterface
import java.io.InputStream

/** Reads the EXIF tags of an image stream. */
class ExifReader(stream: InputStream) : ExifInterface(stream)
