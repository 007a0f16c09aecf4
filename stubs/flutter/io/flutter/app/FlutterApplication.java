// Stand-in for the Flutter embedding (the host program that loads this plug-in), not Flutter's code.
package io.flutter.app;

import android.app.Application;

/**
 * Empty, unlike Flutter's, which starts the loader's initialization in onCreate.
 */
public class FlutterApplication extends Application {
}
