// Stand-in for the Flutter embedding (the host program that loads this plug-in), not Flutter's code:
// creates the engine in onCreate and lets the subclass wire its channels.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Empty here; Flutter's default registers the generated plug-ins with the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
