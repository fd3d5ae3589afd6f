// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine (not served by any
// registry): it holds the Dart executor, whose messenger the channels use.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
