// Stand-in for the Flutter embedding's activity (a host, not served).
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

/** Creates the engine and lets the subclass register its channels. */
public class EngineActivity extends Activity {
    private EngineHost engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new EngineHost(this);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(@NonNull EngineHost flutterEngine) {}

    public EngineHost getFlutterEngine() {
        return engine;
    }
}
