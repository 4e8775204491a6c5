// Stand-in for the Flutter embedding's activity (a host, not served).
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/** Creates the engine and lets the subclass register its channels. */
public class FlutterActivity extends Activity {
    private FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No view shows and no Dart runs here; the real activity shows a FlutterView running Dart.
        engine = new FlutterEngine(this);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {}

    public FlutterEngine getFlutterEngine() {
        return engine;
    }
}
