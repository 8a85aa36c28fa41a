package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for the Flutter engine (the Flutter embedding is not served): it holds the Dart executor. */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    public boolean destroyed;

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
        destroyed = true;
    }
}
