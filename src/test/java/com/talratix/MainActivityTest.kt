/*
 * Checks that the launcher intent opens MainActivity with its tv_launcher handler, and that a
 * crash on any thread schedules a restart and still reaches the earlier default handler.
 */
package com.talratix

import android.app.AlarmManager
import android.content.Intent
import app.tvlauncher.channel.LauncherChannelHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class MainActivityTest {

    @Test
    fun launcherStartsMainActivityWithItsChannelHandler() {
        val activity = startOnTv()
        val launch = activity.packageManager.getLaunchIntentForPackage("com.talratix")!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertTrue(activity.channels["tv_launcher"] is LauncherChannelHandler)
    }

    @Test
    fun crashSchedulesRestartAndHandsOnTheException() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        // Set before startOnTv so that the crash handler, which captures the default at
        // construction, hands exceptions to this recorder.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        try {
            val activity = startOnTv()
            val crash = IllegalStateException("сбой")
            // join waits until the handler has run before the alarms are read.
            Thread { throw crash }.apply { start(); join() }

            val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms
            assertEquals(1, alarms.size)
            // The alarm's PendingIntent must start MainActivity with CLEAR_TASK, clearing its old
            // task.
            val restart = shadowOf(alarms[0].operation)
            assertTrue(restart.isActivityIntent)
            assertEquals(MainActivity::class.java.name, restart.savedIntent.component!!.className)
            assertTrue(restart.savedIntent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            assertEquals(listOf(crash), handedOn)
        } finally {
            // Restored so later tests see the original default handler.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
