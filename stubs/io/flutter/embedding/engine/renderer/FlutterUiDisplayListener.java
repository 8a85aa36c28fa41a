package io.flutter.embedding.engine.renderer;

/** Stand-in for the Flutter renderer's listener, told when Flutter UI is displayed and when it no longer is. */
public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
