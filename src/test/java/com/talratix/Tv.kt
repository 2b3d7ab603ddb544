/*
 * Sets up the fake TV that the tests share. startOnTv gives Robolectric's display five modes and
 * starts MainActivity. call sends one MethodCall straight to the activity's registered tv_launcher
 * handler and records the reply in an Answer.
 */
package com.talratix

import android.view.Display
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowDisplayManager.ModeBuilder.modeBuilder

/** A 1080p TV screen; the current mode is the first one, 1920×1080 at 60 Hz. */
const val TV = "w1920dp-h1080dp-land-mdpi"

/** Does the host's part: a TV display with modes of two resolutions, then a started MainActivity. */
fun startOnTv(): MainActivity {
    // Mode ids 0–4 are what matchFrameRate writes to preferredDisplayModeId; the 1920×1080 ones
    // form the current resolution.
    ShadowDisplayManager.setSupportedModes(
        Display.DEFAULT_DISPLAY,
        mode(0, 1920, 1080, 60f), mode(1, 1920, 1080, 50f), mode(2, 1920, 1080, 24f),
        mode(3, 3840, 2160, 60f), mode(4, 3840, 2160, 30f)
    )
    // setup drives the activity through create, start and resume to visible.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

private fun mode(id: Int, width: Int, height: Int, rate: Float) =
    modeBuilder(id).setWidth(width).setHeight(height).setRefreshRate(rate).build()

/** The answer to one channel call, as the Dart side would get it. */
class Answer : MethodChannel.Result {
    // Stays "no answer" if the handler never calls the result.
    var kind = "no answer"
    var value: Any? = null
    var message: String? = null

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        kind = "error"
        // The code goes in value, and errorDetails is dropped.
        value = errorCode
        message = errorMessage
    }

    override fun notImplemented() {
        kind = "not implemented"
    }

    override fun success(result: Any?) {
        kind = "success"
        value = result
    }

    // For example "success: null", or "error system: " followed by the message.
    override fun toString() = when (kind) {
        "not implemented" -> kind
        "error" -> "error $value: $message"
        else -> "$kind: $value"
    }
}

/** Sends one call over the `tv_launcher` channel that MainActivity registered. */
fun MainActivity.call(method: String, argument: Any? = null) =
    Answer().also { channels.getValue("tv_launcher").onMethodCall(MethodCall(method, argument), it) }
