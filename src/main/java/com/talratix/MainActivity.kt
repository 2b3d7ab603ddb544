/*
 * Hosts the TV launcher activity and exposes helpers that callers in the rest of the program
 * invoke on it. Creation installs a process-wide crash handler and registers a channel handler
 * under "tv_launcher", the same string used as the log tag below. The helpers reach system
 * services directly: an alarm-driven self-restart, a device description map, an APK install
 * through a FileProvider URI, and display-mode inspection and switching. Both display helpers pick
 * the display the same way by API level, and the switching helper ranks modes with the companion's
 * minRefreshDeviation. The only persisted state is the fallback device id kept in the "talratix"
 * preferences.
 */
package com.talratix

import app.tvlauncher.channel.LauncherChannelHandler
import base.BaseActivity
import support.CrashHandler
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.Display
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.Collections
import java.util.UUID

class MainActivity : BaseActivity() {

    /**
     * The default uncaught exception handler applies to every thread in the process, not only to
     * this activity, so it is set before any handler is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Свой обработчик необработанных исключений
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        channels["tv_launcher"] = LauncherChannelHandler(this)
    }

    /**
     * Перезапускает эту же активити через 2 секунды с помощью AlarmManager.
     */
    fun scheduleRestart() {
        // Request code 4231 together with FLAG_ONE_SHOT means the intent can fire once. CLEAR_TASK
        // with NEW_TASK makes the activity start in a fresh task instead of on top of the old one.
        val pending = PendingIntent.getActivity(
            this,
            4231,
            android.content.Intent(this, MainActivity::class.java)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK or
                          android.content.Intent.FLAG_ACTIVITY_NEW_TASK),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_ONE_SHOT
        )
        val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME counts from boot, so a wall-clock change does not shift the 2000 ms
        // delay. It also does not wake a sleeping device, and set() may deliver late on newer API
        // levels.
        alarm.set(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + 2_000,
            pending
        )
    }

    /**
     * The map keeps insertion order, from androidId through sdk. Failures in the signature, mac
     * and version lookups become empty strings instead of exceptions.
     */
    fun collectDeviceInfo(): LinkedHashMap<String, String> {
        // A null or blank ANDROID_ID falls back to a random UUID. The UUID is generated once,
        // stored, and returned unchanged on later calls.
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() }
            ?: run {
                val prefs = getSharedPreferences("talratix", Context.MODE_PRIVATE)
                prefs.getString("deviceFallbackId", null)
                    ?: UUID.randomUUID().toString().also {
                        prefs.edit().putString("deviceFallbackId", it).apply()
                        Log.w("tv_launcher", "ANDROID_ID пуст, код устройства построен на своём идентификаторе")
                    }
            }

        // Hashes the first signer certificate with SHA-256 into 64 lowercase hex characters.
        // Missing signer bytes or any exception yields "", and only the exception is logged.
        val signature = runCatching {
            val sigBytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                info.signingInfo
                    ?.apkContentsSigners
                    ?.firstOrNull()
                    ?.toByteArray()
                    ?: ByteArray(0)
            } else {
                @Suppress("DEPRECATION")
                val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                info.signatures
                    ?.firstOrNull()
                    ?.toByteArray()
                    ?: ByteArray(0)
            }
            if (sigBytes.isNotEmpty()) {
                MessageDigest.getInstance("SHA-256")
                    .digest(sigBytes)
                    .joinToString("") { "%02x".format(it) }
            } else ""
        }.onFailure { Log.w("tv_launcher", "не удалось прочитать подпись пакета", it) }.getOrDefault("")

        // Takes the first interface named eth0 or wlan0 in enumeration order. A null hardware
        // address gives "", and any exception, including a null enumeration, also gives "".
        val mac = runCatching {
            Collections.list(NetworkInterface.getNetworkInterfaces())
                .firstOrNull { it.name == "eth0" || it.name == "wlan0" }
                ?.hardwareAddress
                ?.joinToString("") { "%02x".format(it) }
                .orEmpty()
        }.getOrDefault("")

        val version = runCatching {
            packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        }.getOrDefault("")

        // Produces a comma-joined list such as "arm64-v8a,armeabi-v7a", in the platform's
        // preference order.
        val abis = Build.SUPPORTED_ABIS.joinToString(",")
        val manufacturer = Build.MANUFACTURER.orEmpty()
        val model = Build.MODEL.orEmpty()
        val device = Build.DEVICE.orEmpty()
        val androidSdk = Build.VERSION.SDK_INT.toString()

        return linkedMapOf(
            "androidId" to androidId,
            "signature" to signature,
            "mac" to mac,
            "version" to version,
            "abis" to abis,
            "manufacturer" to manufacturer,
            "model" to model,
            "device" to device,
            "sdk" to androidSdk
        )
    }

    /**
     * A missing file throws IllegalStateException. On API 26+ without install permission, this
     * only opens the settings screen and returns, so the caller must call again after the user
     * allows installs.
     */
    fun installApk(path: String) {
        val file = java.io.File(path)
        check(file.exists()) { "файл не найден: $path" }
        // Если установка из неизвестных источников запрещена — сначала ведём
        // пользователя в настройки.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !packageManager.canRequestPackageInstalls()
        ) {
            startActivity(
                android.content.Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    android.net.Uri.parse("package:$packageName")
                ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            return
        }
        // The authority must match a FileProvider declared for "$packageName.updates".
        // FileProvider throws IllegalArgumentException for a file outside its configured paths.
        val uri = androidx.core.content.FileProvider.getUriForFile(
            this, "$packageName.updates", file
        )
        // The read grant lets the system installer open the content URI, which it could not do
        // otherwise.
        startActivity(
            android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                )
        )
    }

    /**
     * Переключает экран на режим текущего разрешения, частота которого ближе
     * всего к кратной [target] кадров в секунду.
     *
     * @return строку вида "60 Гц", либо null, если подходящего режима нет.
     */
    @SuppressWarnings("DEPRECATION")
    fun matchRefreshRate(target: Double): String? {
        if (target <= 0.0) return null // частота не задана

        // Display.Mode доступен с API 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null

        // context.display требует API 30, ниже берём defaultDisplay.
        @Suppress("DEPRECATION")
        val display = if (android.os.Build.VERSION.SDK_INT >= 30) {
            this.display
        } else {
            windowManager.defaultDisplay
        }
        display ?: return null

        val current = display.mode ?: return null

        // Берём только режимы текущего разрешения.
        val best = display.supportedModes
            ?.filter {
                it.physicalWidth == current.physicalWidth &&
                    it.physicalHeight == current.physicalHeight
            }
            ?.minByOrNull { minRefreshDeviation(it.refreshRate.toDouble(), target) }
            ?: return null

        // Слишком далёкий от кратной частоты режим не подходит.
        if (minRefreshDeviation(best.refreshRate.toDouble(), target) > 0.2) return null

        // When the best mode is already active, the label is returned without touching the window.
        if (best.modeId == current.modeId) return "%d Гц".format(best.refreshRate.toInt())

        // Window attributes are changed on the UI thread. Called from another thread, the change
        // lands after this method returns, and preferredDisplayModeId is only a request to the
        // system.
        runOnUiThread {
            @Suppress("DEPRECATION")
            val attrs = window.attributes
            attrs.preferredDisplayModeId = best.modeId
            window.attributes = attrs
        }
        Log.i(
            "tv_launcher",
            "частота экрана: ${best.refreshRate} Гц под $target к/с"
        )
        // toInt truncates the rate, so 59.94 Hz is reported as "59 Гц".
        return "%d Гц".format(best.refreshRate.toInt())
    }

    fun getDisplayModes(): List<String> {
        // Display.Mode доступен с API 23, ниже — пустой список.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return emptyList()

        @Suppress("DEPRECATION")
        val display = if (android.os.Build.VERSION.SDK_INT >= 30) {
            this.display
        } else {
            windowManager.defaultDisplay
        }
        val current = display?.mode
        return display?.supportedModes
            ?.map { m ->
                val mark = if (current != null && m.modeId == current.modeId) " ←" else ""
                "${m.physicalWidth}×${m.physicalHeight}@${"%.2f".format(m.refreshRate)}$mark"
            }
            ?.toSet()?.toList()
            .orEmpty()
    }

    /**
     * minRefreshDeviation only tries multiples 1 to 4. With rate 120 and hz 24 it returns 24
     * (against 96), because the exact 5× multiple is never tested, so matchRefreshRate rejects 120
     * Hz for 24 fps.
     */
    companion object {
        const val DEFAULT_INDEX = 0

        /** Наименьшее отклонение частоты [rate] от кратных 1–4 частоты [hz]. */
        @JvmStatic
        fun minRefreshDeviation(rate: Double, hz: Double): Double =
            (1..4).minOf { kotlin.math.abs(rate - it * hz) }
    }
}
