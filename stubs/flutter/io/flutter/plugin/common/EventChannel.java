// Stand-in for the Flutter embedding (the host program that loads this plug-in), not Flutter's code:
// the Dart side listens through listen() and receives each event as the method "event".
package io.flutter.plugin.common;

public class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** The Dart side starts listening: events reach the messenger's Dart receiver. */
    public static void listen(BinaryMessenger messenger, String channel, Object arguments) {
        StreamHandler handler = (StreamHandler) messenger.getHandler(channel);
        // Keeps sending after endOfStream, unlike Flutter's sink, which then ignores events.
        handler.onListen(arguments, new EventSink() {
            @Override
            public void success(Object event) {
                messenger.sendToDart(channel, "event", event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Drops the details and joins code and message, where Flutter sends all three to
                // Dart.
                messenger.sendToDart(channel, "error", errorCode + ": " + errorMessage);
            }

            @Override
            public void endOfStream() {
                messenger.sendToDart(channel, "endOfStream", null);
            }
        });
    }

    public static void cancel(BinaryMessenger messenger, String channel, Object arguments) {
        ((StreamHandler) messenger.getHandler(channel)).onCancel(arguments);
    }
}
