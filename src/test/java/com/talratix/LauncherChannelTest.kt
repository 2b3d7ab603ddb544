/*
 * Sends each tv_launcher method through a MainActivity started by startOnTv and checks the Answer,
 * plus the key-event reply callback. Tests read the window's preferred display mode to see whether
 * a call changed it.
 */
package com.talratix

import android.content.Intent
import android.provider.Settings
import app.tvlauncher.channel.LauncherChannelHandler
import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class LauncherChannelTest {

    /**
     * JUnit builds a new instance per test, so each test gets a freshly started activity and fresh
     * display modes.
     */
    private val activity = startOnTv()
    /**
     * A getter, so each read sees the current value; 0 is the untouched default.
     */
    private val preferredMode get() = activity.window.attributes.preferredDisplayModeId

    @Test
    fun displayModesListsEachModeAndMarksTheCurrentOne() {
        // Modes come in the order startOnTv set them, with the rate to two decimals; only the
        // current mode, id 0, carries the arrow.
        assertEquals(
            listOf(
                "1920×1080@60.00 ←", "1920×1080@50.00", "1920×1080@24.00",
                "3840×2160@60.00", "3840×2160@30.00"
            ),
            activity.call("displayModes").value
        )
    }

    @Test
    fun matchFrameRateAppliesTheClosestModeOfTheCurrentResolution() {
        // Only the modes of the current resolution, 1920×1080 (ids 0–2), count; the 24 Hz one is
        // id 2, which becomes the preferred mode.
        assertEquals("24 Гц", activity.call("matchFrameRate", 24).value)
        assertEquals(2, preferredMode)
    }

    @Test
    fun matchFrameRateAnswersNullOrErrorWithoutAModeChange() {
        // Both the Int 0 and the Double 7.0 get a null success, not an error.
        assertEquals("success: null", activity.call("matchFrameRate", 0).toString())
        assertEquals("success: null", activity.call("matchFrameRate", 7.0).toString())
        val answer = activity.call("matchFrameRate", "24")
        assertEquals("error", answer.kind)
        assertEquals("system", answer.value)
        assertEquals(0, preferredMode)
    }

    @Test
    fun resetFrameRateDropsThePreferredMode() {
        activity.call("matchFrameRate", 24)
        assertEquals(2, preferredMode)
        // true confirms the reset, which leaves DEFAULT_INDEX as the preferred mode.
        assertEquals(true, activity.call("resetFrameRate").value)
        assertEquals(MainActivity.DEFAULT_INDEX, preferredMode)
    }

    @Test
    fun deviceInfoHasTheNineKeysAndKeepsItsFallbackId() {
        // A blank ANDROID_ID makes deviceInfo fall back to a 36-character id of its own.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, " ")
        val first = activity.call("deviceInfo").value as Map<*, *>
        assertEquals(
            listOf("androidId", "signature", "mac", "version", "abis", "manufacturer", "model", "device", "sdk"),
            first.keys.toList()
        )
        assertEquals("1.0", first["version"])
        assertEquals(36, (first["androidId"] as String).length)
        // A second call gives the same fallback id, so it is kept rather than made anew.
        assertEquals(first["androidId"], (activity.call("deviceInfo").value as Map<*, *>)["androidId"])
    }

    @Test
    fun installApkOpensTheSettingsUntilInstallsAreAllowed() {
        val apk = File(activity.cacheDir, "update.apk").apply { writeText("apk") }
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        assertEquals(false, activity.call("canInstallPackages").value)
        // While installs are not allowed, installApk still answers true but opens this package's
        // unknown-sources settings instead of the installer.
        assertEquals(true, activity.call("installApk", apk.path).value)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.talratix", settings.dataString)

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        assertEquals(true, activity.call("canInstallPackages").value)
        assertEquals(true, activity.call("installApk", apk.path).value)
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        // The file is shared under content authority com.talratix.updates, with the cache
        // directory appearing under the cache path.
        assertEquals("content://com.talratix.updates/cache/update.apk", installer.dataString)
        assertEquals("application/vnd.android.package-archive", installer.type)
        // Masked, so other flags may be set too; the read grant lets the installer open the URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun installApkOfAMissingFileIsASystemError() {
        val answer = activity.call("installApk", File(activity.cacheDir, "none.apk").path)
        assertEquals("error", answer.kind)
        assertEquals("system", answer.value)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        assertEquals("not implemented", activity.call("volumeUp").kind)
    }

    @Test
    fun keyEventReplyHandsOnHandledOrFalse() {
        val got = mutableListOf<Boolean>()
        // The callback is wrapped twice, as in LauncherStart, and replies go to the outer handler.
        val reply = LauncherChannelHandler(LauncherChannelHandler(object : KeyEventChannel.EventResponseHandler {
            override fun onFrameworkResponse(isEventHandled: Boolean) {
                got += isEventHandled
            }
        }))
        reply.reply(JSONObject("""{"handled":true}"""))
        reply.reply(JSONObject())
        reply.reply(null)
        // Only handled true passes true; a reply without the key and a null reply both pass false.
        assertEquals(listOf(true, false, false), got)
    }
}
