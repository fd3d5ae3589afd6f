package com.leanbitlab.ltvL;

import app.channels.ChannelRegistrar;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/** The Flutter activity and HOME screen; it registers every channel with the engine's messenger. */
public final class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Runs whenever the activity configures an engine; channels bind to that engine's
        // messenger, with this activity passed along.
        ChannelRegistrar.INSTANCE.registerWith(flutterEngine.getDartExecutor(), this);
    }
}
