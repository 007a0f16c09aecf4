// Stand-in for the Flutter embedding (the host program that loads this plug-in), not Flutter's code:
// holds the channel handlers and hands each message for Dart to the receiver the host sets; the
// messages sent before the host sets it wait for it, as they wait for Dart to start.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();
    private DartReceiver receiver;
    private final List<Object[]> waiting = new ArrayList<>();

    public void setDartReceiver(DartReceiver receiver) {
        List<Object[]> earlier;
        synchronized (this) {
            this.receiver = receiver;
            earlier = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Object[] message : earlier) {
            receiver.onMessage((String) message[0], (String) message[1], message[2]);
        }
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
        DartReceiver current;
        synchronized (this) {
            current = receiver;
            if (current == null) {
                waiting.add(new Object[] {channel, method, arguments});
            }
        }
        if (current != null) {
            // Delivered at once on the calling thread, unlike Flutter, where messages reach Dart
            // asynchronously on its own thread.
            current.onMessage(channel, method, arguments);
        }
    }
}
