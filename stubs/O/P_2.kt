// Stand-in for the Flutter embedding's method call (not served by any registry here):
// the method's name and its arguments, as the Dart side sent them.
package O

class P_2(val g: String, val h: Any?)
