package k0

import android.view.Window
import android.view.WindowInsets

object WindowCompat {
    fun setSystemBarsVisibleApi35(window: Window?, visible: Boolean) {
        setSystemBarsVisibleApi30(window, visible)
    }

    /** Shows or hides the status and navigation bars through the window's insets controller. */
    fun setSystemBarsVisibleApi30(window: Window?, visible: Boolean) {
        val controller = window!!.insetsController ?: return
        if (visible) controller.show(WindowInsets.Type.systemBars()) else controller.hide(WindowInsets.Type.systemBars())
    }
}
