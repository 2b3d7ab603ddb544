// Stand-in for the Flutter embedding's binary-messenger reply (not served by any registry here):
// receives the decoded reply to a message sent to Dart.
package x0

interface c_2 {
    fun a(reply: Any?)
}
