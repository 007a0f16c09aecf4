// Stand-in for the Flutter embedding (the host program that loads this plug-in), not Flutter's code:
// a named channel; the Dart side (a test or the start example) calls a method through call(), and
// each invokeMethod of the app is handed to the messenger's Dart receiver.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.sendToDart(name, method, arguments);
    }

    /** The Dart side's call of a method of this channel. */
    public static void call(BinaryMessenger messenger, String channel, MethodCall call, Result result) {
        MethodCallHandler handler = (MethodCallHandler) messenger.getHandler(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // As in the embedding, an exception thrown by the handler becomes an "error" reply.
            try {
                handler.onMethodCall(call, result);
            } catch (RuntimeException e) {
                // Details are null here, where Flutter sends the exception's stack trace as
                // details.
                result.error("error", e.getMessage(), null);
            }
        }
    }
}
