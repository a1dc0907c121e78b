package k0

import android.view.Window
import android.view.WindowInsets

object WindowCompat {
    fun setSystemBarsVisibleApi35(window: Window?, z: Boolean) {
        setSystemBarsVisibleApi30(window, z)
    }

    /** Shows or hides the status and navigation bars through the window's insets controller. */
    fun setSystemBarsVisibleApi30(window: Window?, z: Boolean) {
        val controller = window!!.insetsController ?: return
        if (z) controller.show(WindowInsets.Type.systemBars()) else controller.hide(WindowInsets.Type.systemBars())
    }
}
