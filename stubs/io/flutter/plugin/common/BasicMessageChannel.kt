// Stand-in for the Flutter embedding's message channel (not served by any registry here): only the
// reply that receives the decoded answer to a message sent to Dart.
package io.flutter.plugin.common

/**
 * Not generic, unlike Flutter's.
 */
class BasicMessageChannel {
    interface Reply<T> {
        fun reply(reply: T?)
    }
}
