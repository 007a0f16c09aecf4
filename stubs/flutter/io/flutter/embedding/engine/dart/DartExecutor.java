// Stand-in for the Flutter embedding (the host program that loads this plug-in), not Flutter's code:
// holds the channel handlers and hands each message for Dart to the receiver the host sets.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();
    private DartReceiver receiver;

    public void setDartReceiver(DartReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public synchronized void setHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    @Override
    public synchronized Object getHandler(String channel) {
        return handlers.get(channel);
    }

    @Override
    public void sendToDart(String channel, String method, Object arguments) {
        DartReceiver current = receiver;
        if (current != null) {
            current.onMessage(channel, method, arguments);
        }
    }
}
