package io.flutter.embedding.engine.renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Flutter renderer: it holds its UI-display listeners; g removes one. */
public class j_2 {
    public final List<k_2> listeners = new CopyOnWriteArrayList<>();

    public void g(k_2 listener) {
        listeners.remove(listener);
    }
}
