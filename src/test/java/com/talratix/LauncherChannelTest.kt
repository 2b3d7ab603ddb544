package com.talratix

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class LauncherChannelTest {

    private val activity = startOnTv()
    private val preferredMode get() = activity.window.attributes.preferredDisplayModeId

    @Test
    fun resetFrameRateDropsThePreferredMode() {
        activity.call("matchFrameRate", 24)
        assertEquals(2, preferredMode)
        assertEquals(true, activity.call("resetFrameRate").value)
        assertEquals(MainActivity.DEFAULT_INDEX, preferredMode)
    }
}
