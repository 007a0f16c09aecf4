// Stand-in for the Flutter embedding (the host program that loads this plug-in), not Flutter's code.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}
