package app.tvlauncher.channel

import O.P_2
import h0.f_2
import n0.u
import x0.l_2
import x0.c_2

import android.util.Log

import androidx.lifecycle.w_2

import com.talratix.MainActivity

import org.json.JSONException
import org.json.JSONObject

class LauncherChannelHandler(val target: Any) : l_2, c_2 {

    override fun a(reply: Any?) {
        var handled = false
        if (reply != null) {
            try {
                // A missing "handled" key throws JSONException, leaving handled false, so the
                // event is reported as unhandled.
                handled = (reply as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        // The wrapped handler holds the key-event response callback.
        ((target as LauncherChannelHandler).target as u).a(handled)
    }

    override fun g(call: P_2, result: f_2) {
        val activity = target as MainActivity
        try {
            val args = call.h
            when (call.g) {
                "displayModes" -> {
                    result.c(activity.getDisplayModes())
                }
                "matchFrameRate" -> {
                    result.c(activity.matchRefreshRate((args as Number).toDouble()))
                }
                "resetFrameRate" -> {
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        activity.runOnUiThread(w_2(1, activity))
                    }
                    // Below API 23 nothing is reset, yet the call still reports true.
                    result.c(true)
                }
                "deviceInfo" -> {
                    result.c(activity.collectDeviceInfo())
                }
                "installApk" -> {
                    activity.installApk(args as String)
                    result.c(true)
                }
                "canInstallPackages" -> {
                    // Before API 26 there is no per-app install permission, so installs count as
                    // allowed.
                    val allowed = android.os.Build.VERSION.SDK_INT < 26 ||
                        activity.packageManager.canRequestPackageInstalls()
                    result.c(allowed)
                }
                else -> result.b()
            }
        } catch (t: Throwable) {
            Log.e("tv_launcher", "сбой в методе ${call.g}", t)
            // Any failure, including a wrong argument type above, reaches the caller as a "system"
            // error.
            result.a("system", t.message, null)
        }
    }
}
