// Stand-in for the Flutter embedding's host activity (not served by any registry here): a plain
// Activity that holds the handlers of its method channels by channel name. The Dart side, absent
// here, would send its calls to these handlers.
package base

import android.app.Activity
import io.flutter.plugin.common.MethodChannel

open class BaseActivity : Activity() {
    val channels = HashMap<String, MethodChannel.MethodCallHandler>()
}
