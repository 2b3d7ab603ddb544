// Stand-in for the Flutter embedding's method call (not served by any registry here):
// the method's name and its arguments, as the Dart side sent them.
package io.flutter.plugin.common

/**
 * Unlike Flutter's MethodCall, it has no argument(key) accessors.
 */
class MethodCall(val method: String, val arguments: Any?)
