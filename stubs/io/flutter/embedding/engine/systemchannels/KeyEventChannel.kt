// Stand-in for the Flutter embedding's key-event channel (not served by any registry here): only
// the callback that is told whether the Dart side handled the key event.
package io.flutter.embedding.engine.systemchannels

/**
 * Unlike Flutter's, built without a messenger.
 */
class KeyEventChannel {
    interface EventResponseHandler {
        fun onFrameworkResponse(isEventHandled: Boolean)
    }
}
