package com.talratix

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class MainActivityTest {

    @Test
    fun launcherStartsMainActivity() {
        val activity = startOnTv()
        val launch = activity.packageManager.getLaunchIntentForPackage("com.talratix")!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
    }
}
