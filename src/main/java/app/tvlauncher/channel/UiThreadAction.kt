/*
 * For kind 1, resets the preferred display mode of the target Activity's window; any other kind
 * does nothing.
 */
package app.tvlauncher.channel

import android.app.Activity
import com.talratix.MainActivity

/**
 * Действие для UI-потока: [kind] выбирает, что сделать с [target].
 * 1 — снять предпочтительный режим экрана окна, чтобы частоту снова выбирала система.
 */
class UiThreadAction(private val kind: Int, private val target: Any) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                val window = (target as Activity).window
                val attrs = window.attributes
                attrs.preferredDisplayModeId = MainActivity.DEFAULT_INDEX
                // Assigning the attributes back is what applies the change to the window.
                window.attributes = attrs
            }
        }
    }
}
