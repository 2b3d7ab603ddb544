// Stand-in for the Flutter embedding's method channel (not served by any registry here): only its
// call handler and the result that answers each call exactly once.
package io.flutter.plugin.common

/**
 * Unlike Flutter's MethodChannel, takes no messenger or name.
 */
class MethodChannel {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()

        fun success(result: Any?)
    }
}
