// Stand-in for the Flutter embedding's io.flutter.embedding.engine.dart.DartExecutor (not served by
// any registry). It routes by channel name: the platform handlers receive what the Flutter side
// sends through dispatchMessageFromDart, and what the platform sends reaches the DartListener,
// which plays the Flutter side (a driver or a test).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartListener dartListener;

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        DartListener listener = dartListener;
        if (listener != null) {
            listener.onMessage(channel, message, callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a message of the Flutter side to the handler of its channel; none answers null. */
    public void dispatchMessageFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    public void setDartListener(DartListener listener) {
        this.dartListener = listener;
    }

    /** The Flutter side: receives every message the platform sends. */
    public interface DartListener {
        void onMessage(String channel, Object message, BinaryReply reply);
    }
}
