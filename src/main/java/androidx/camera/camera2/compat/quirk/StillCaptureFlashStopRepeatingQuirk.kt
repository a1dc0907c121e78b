package androidx.camera.camera2.compat.quirk

import android.os.Build

/** Device quirk: a still capture with flash needs the repeating request stopped first. */
class StillCaptureFlashStopRepeatingQuirk {
    companion object {
        /** Applies to any Samsung device. */
        fun isEnabled(): Boolean = "samsung".equals(Build.MANUFACTURER, ignoreCase = true)
    }
}
