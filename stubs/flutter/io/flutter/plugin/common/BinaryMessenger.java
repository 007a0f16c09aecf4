// Stand-in for the Flutter embedding (the host program that loads this plug-in), not Flutter's code:
// the messenger between the Dart side and the platform side, here a plain in-process registry.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Receives what the platform side sends to Dart: a method call on a channel, or an event. */
    interface DartReceiver {
        void onMessage(String channel, String method, Object arguments);
    }

    void setHandler(String channel, Object handler);

    Object getHandler(String channel);

    void sendToDart(String channel, String method, Object arguments);
}
