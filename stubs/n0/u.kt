// Stand-in for the Flutter embedding's key-event response callback (not served by any registry
// here): told whether the Dart side handled the key event.
package n0

interface u {
    fun a(handled: Boolean)
}
