package o

import androidx.camera.camera2.compat.quirk.StillCaptureFlashStopRepeatingQuirk

/** The quirks that apply to this device. */
class QuirkRegistry private constructor(private val quirks: List<Any>) {
    /** Returns the registered instance of [cls], or null. */
    fun <T> get(cls: Class<T>): T? = quirks.firstOrNull { cls.isInstance(it) }?.let { cls.cast(it) }

    companion object {
        /** Builds the registry from the device as Build describes it now. */
        fun getInstance(): QuirkRegistry = QuirkRegistry(
            if (StillCaptureFlashStopRepeatingQuirk.isEnabled()) listOf(StillCaptureFlashStopRepeatingQuirk()) else listOf()
        )
    }
}
