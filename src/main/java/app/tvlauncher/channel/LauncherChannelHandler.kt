/*
 * Serves two roles depending on what target holds: as a method-call handler it dispatches named
 * calls to a MainActivity and answers with a result or an error, and as a message reply it reads a
 * "handled" flag and passes it to a key-event response handler reached through a nested instance.
 * Each role casts target differently, so each instance must wrap the matching kind of object.
 */
package app.tvlauncher.channel

import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import android.os.Build
import android.util.Log

import com.talratix.MainActivity

import org.json.JSONException
import org.json.JSONObject

class LauncherChannelHandler(val target: Any) : MethodChannel.MethodCallHandler,
    BasicMessageChannel.Reply<Any> {

    /**
     * A null reply, or one without a readable boolean "handled", leaves handled false, so the key
     * event is reported as not handled.
     */
    override fun reply(reply: Any?) {
        var handled = false
        if (reply != null) {
            try {
                handled = (reply as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        // The wrapped handler holds the key-event response callback.
        ((target as LauncherChannelHandler).target as KeyEventChannel.EventResponseHandler)
            .onFrameworkResponse(handled)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val activity = target as MainActivity
        try {
            val args = call.arguments
            when (call.method) {
                "displayModes" -> {
                    result.success(activity.getDisplayModes())
                }
                "matchFrameRate" -> {
                    // The argument must be a Number; an integer 60 becomes 60.0.
                    result.success(activity.matchRefreshRate((args as Number).toDouble()))
                }
                "resetFrameRate" -> {
                    // Below API 23 nothing is reset, yet the call still answers true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The reply below does not report the outcome of this action.
                        activity.runOnUiThread(UiThreadAction(1, activity))
                    }
                    result.success(true)
                }
                "deviceInfo" -> {
                    result.success(activity.collectDeviceInfo())
                }
                "installApk" -> {
                    activity.installApk(args as String)
                    result.success(true)
                }
                "canInstallPackages" -> {
                    // Before API 26 no per-app install permission exists, so the package manager
                    // is not asked.
                    val allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                        activity.packageManager.canRequestPackageInstalls()
                    result.success(allowed)
                }
                else -> result.notImplemented()
            }
        } catch (t: Throwable) {
            // Any throwable, including a failed argument cast, becomes an error with code "system"
            // and the throwable's message.
            Log.e("tv_launcher", "сбой в методе ${call.method}", t)
            result.error("system", t.message, null)
        }
    }
}
