// Stand-in for the Flutter embedding's io.flutter.plugin.common.BinaryMessenger (not served by any
// registry). Messages are passed as Java values instead of encoded bytes: a method call is a
// MethodCall; a reply or an event is an envelope list, [value] for success, [code, message,
// details] for an error, and null for "not implemented" or the end of an event stream.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message to the Flutter side on the named channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the platform handler that receives the Flutter side's messages on the named channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
