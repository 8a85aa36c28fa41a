package io.flutter.embedding.engine.renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Flutter renderer: it holds the listeners told when Flutter UI is displayed or no longer is. */
public class FlutterRenderer {
    public final List<FlutterUiDisplayListener> listeners = new CopyOnWriteArrayList<>();

    public void removeIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.remove(listener);
    }
}
