/*
 * Runs the calls given in the calls property against a TV MainActivity, one per segment, printing
 * each answer.
 */
package com.talratix

import app.tvlauncher.channel.LauncherChannelHandler
import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The README's start, not one of the tests: it does the host's part and no more. It starts
 * MainActivity on a TV display, sends each call of `-Dcalls` over `tv_launcher` and prints the
 * answer. Calls are separated by ';', each a method name with an optional argument (a number, else
 * a string); `keyReply JSON` hands the key-event reply that JSON and prints what the callback got.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class LauncherStart {

    @Test
    fun start() {
        val activity = startOnTv()
        // With the property unset, the default empty string yields no lines, so nothing is sent.
        for (line in System.getProperty("calls", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val method = line.substringBefore(' ')
            // "matchFrameRate 24" gives method matchFrameRate and text "24"; a line without a
            // space gives empty text.
            val text = line.substringAfter(' ', "").trim()
            if (method == "keyReply") {
                val callback = object : KeyEventChannel.EventResponseHandler {
                    override fun onFrameworkResponse(isEventHandled: Boolean) = println("$line → handled: $isEventHandled")
                }
                // keyReply wraps the callback twice, as the test does, and hands it the parsed
                // JSON.
                LauncherChannelHandler(LauncherChannelHandler(callback)).reply(JSONObject(text))
            } else {
                // Numbers always arrive as Double, "24" becoming 24.0; other text stays a String,
                // and no text becomes null.
                val argument = if (text.isEmpty()) null else text.toDoubleOrNull() ?: text
                println("$line → ${activity.call(method, argument)}")
            }
        }
    }
}
